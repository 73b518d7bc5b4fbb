// Stand-in for StickyDecoration (com.gavin.com.library:stickyDecoration 1.5.x,
// com.gavin.com.library.listener.GroupListener), which the registry does not serve.
package com.gavin.com.library.listener;

public interface GroupListener {
    /** The group (header text) of the item at position, or null for none. */
    String getGroupName(int position);
}
