// Stand-in for Firebase JobDispatcher's Job and Job.Builder (not served by any reachable
// registry): the service to run. The tag is accepted; nothing here reads it.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;

    private Job(Class<? extends JobService> service) {
        this.service = service;
    }

    public static final class Builder {
        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Job build() {
            return new Job(service);
        }
    }
}
