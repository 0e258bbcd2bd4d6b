/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.telnenix.android.school.datasource.localcache;

public abstract class AbstractLocalCache {
}
