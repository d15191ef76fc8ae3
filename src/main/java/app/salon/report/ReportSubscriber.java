/*
 * Adapts a PeriodReport to an RxJava Observable: on subscription it runs compute on the
 * subscribing thread, emits the single result and then completes.
 */
package app.salon.report;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public final class ReportSubscriber implements Observable.OnSubscribe {
    public final PeriodReport report;

    @Override
    public void call(Object obj) {
        Observer subscriber = (Subscriber) obj;

        subscriber.onNext(report.compute());
        subscriber.onCompleted();
    }

    public ReportSubscriber(PeriodReport report) {
        this.report = report;
    }
}
