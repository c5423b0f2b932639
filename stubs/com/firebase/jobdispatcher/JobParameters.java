// Stand-in for Firebase JobDispatcher's job parameters: only the tag.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
