// Stand-in for the UserX SDK request model ThirdPartyId (not in the tree, not served): the key of third-party id maps; the app stores no such ids.
package pro.userx.server.model.request;

public enum ThirdPartyId {
}
