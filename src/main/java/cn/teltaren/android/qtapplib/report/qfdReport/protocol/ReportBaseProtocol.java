package cn.teltaren.android.qtapplib.report.qfdReport.protocol;

/**
 * Base of the report protocols. A protocol object is the request body itself: it is turned into
 * JSON with Gson, so every field of a subclass, private ones included, becomes a JSON member.
 * Fields that must not be sent have to be transient.
 */
public abstract class ReportBaseProtocol {
}
