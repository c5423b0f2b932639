// Stand-in for Firebase JobDispatcher's driver: it needs Google Play services; here only a marker type.
package com.firebase.jobdispatcher;

public interface Driver {
}
