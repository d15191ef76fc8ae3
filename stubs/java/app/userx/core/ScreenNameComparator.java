// Stand-in for the UserX SDK's ScreenNameComparator (not in the tree, not served): orders screen names by tick.
package app.userx.core;

import java.util.Comparator;

import pro.userx.server.model.request.ScreenNameRequest;

public class ScreenNameComparator implements Comparator<ScreenNameRequest> {
    @Override
    public int compare(ScreenNameRequest a, ScreenNameRequest b) {
        return Long.compare(a.getTick(), b.getTick());
    }
}
