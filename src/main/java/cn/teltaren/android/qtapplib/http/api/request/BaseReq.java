package cn.teltaren.android.qtapplib.http.api.request;

/**
 * Base of the business data sent in a request envelope. Sent on its own it is an empty body, for
 * calls where the access token alone identifies the user.
 */
public class BaseReq {
}
