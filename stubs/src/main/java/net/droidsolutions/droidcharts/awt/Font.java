/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. A label font; this stand-in draws no labels.
 */
package net.droidsolutions.droidcharts.awt;

public class Font {
}
