// Stand-in for SwipeMenuCreator of the baoyz swipe menu list view library, written for this
// project from the way its code calls it: fills the menu a swiped row shows.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
