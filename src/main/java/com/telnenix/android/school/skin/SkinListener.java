/*
 * Declares an empty interface in the skin package with no methods.
 */
package com.telnenix.android.school.skin;

public interface SkinListener {
}
