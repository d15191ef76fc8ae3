package app.salon.report;

public final class ReportSubscriber implements m.a_2.a_3 {
    public final PeriodReport report;

    /**
     * Computes the report on the calling thread, passes the result on, then completes.
     */
    @Override
    public void call(Object obj) {
        m.b_2 subscriber = (m.e_2) obj;

        subscriber.a(report.compute());
        subscriber.onCompleted();
    }

    public ReportSubscriber(PeriodReport report) {
        this.report = report;
    }
}
