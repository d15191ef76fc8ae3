// Stand-in for the UserX SDK's GlobalWindowState (not in the tree, not served): only its name is used (PendingEvent.callback, never set).
package app.userx.core;

public class GlobalWindowState {
}
