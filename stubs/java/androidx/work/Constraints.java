// Stand-in for AndroidX WorkManager's Constraints (not served as a jar): only the members this app uses.
package androidx.work;

public final class Constraints {

    final NetworkType mRequiredNetworkType;

    Constraints(Builder builder) {
        mRequiredNetworkType = builder.mRequiredNetworkType;
    }

    public static final class Builder {
        NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mRequiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
