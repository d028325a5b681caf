// Stand-in for Firebase instance id (firebase-iid, served only on Google's own repository): the
// result of FirebaseInstanceId.getInstanceId(), carrying the token the app registers with its server.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
