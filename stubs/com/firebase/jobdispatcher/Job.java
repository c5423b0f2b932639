// Stand-in for Firebase JobDispatcher's job: a service class and a tag, made with a builder.
package com.firebase.jobdispatcher;

public class Job {

    public static class Builder {

        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Builds without any check, unlike the library's build(), which throws when the service or
         * tag is unset.
         */
        public Job build() {
            return new Job(service, tag);
        }
    }

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }
}
