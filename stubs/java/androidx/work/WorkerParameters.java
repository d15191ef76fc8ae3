// Stand-in for AndroidX WorkerParameters (not served as a jar): what WorkManager hands to a worker.
package androidx.work;

public final class WorkerParameters {

    final Data mInputData;

    WorkerParameters(Data inputData) {
        mInputData = inputData;
    }
}
