package com.telnenix.android.school.fragment.main;

/**
 * One entry of a main grid: its name (a string resource), its icon (a drawable resource) and the
 * number of new items its badge shows.
 */
public class MainGridItem {

    final int name;
    final int icon;
    int num;

    public MainGridItem(int name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
