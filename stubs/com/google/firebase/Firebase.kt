// Stand-in for the Firebase SDK's entry object (no com.google.firebase artifact is served here):
// only the Firebase object that the auth extension hangs on.
package com.google.firebase

object Firebase
