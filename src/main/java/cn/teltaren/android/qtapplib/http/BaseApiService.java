/*
 * Builds and holds two Retrofit clients, one for the main API and one for the report API. Each
 * runs on an OkHttp client with the project timeout and a logging interceptor. The interceptor
 * writes requests and responses to the debug log, and also to ReportHelper in debug mode.
 * getService creates the single holder on first call. getApiImp and getApiImpReport then turn an
 * API interface into an implementation bound to the matching base URL.
 */
package cn.teltaren.android.qtapplib.http;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class BaseApiService {
	/**
	 * Both base URLs read the same system property, so setting it points both clients at that one
	 * server; otherwise each keeps its own default.
	 */
	public static final String BASE_URL = System.getProperty("qfd.server", "https://api.service.example/v1.3.0/");
	public static final String BASE_URL_REPORT = System.getProperty("qfd.server", "https://report-api.service.example/");
	public static final String CLOUD_URL = "https://cloud.service.example/";

	private static BaseApiService mBaseApiService = null;
	private Retrofit defRetrofit, defRetrofitReport;

	private BaseApiService() {
		super();
		defRetrofit = buildRetrofit(BASE_URL);
		defRetrofitReport = buildRetrofit(BASE_URL_REPORT);
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static BaseApiService getService() {
		if (mBaseApiService == null) {
			mBaseApiService = new BaseApiService();
		}
		return mBaseApiService;
	}

	public <T> T getApiImp(Class<T> service) {
		return defRetrofit.create(service);
	}

	public <T> T getApiImpReport(Class<T> service) {
		return defRetrofitReport.create(service);
	}

	public <T> T getApiImp(Class<T> service, Retrofit retrofit) {
		return retrofit.create(service);
	}

	/**
	 * Returns null for a null base URL. Read and connect timeouts both use
	 * ProjectConfig.timeoutData in seconds, and bodies are converted with Gson.
	 */
	public static Retrofit buildRetrofit(String baseUrl) {
		if (baseUrl == null) {
			return null;
		}
		OkHttpClient httpClient = new OkHttpClient();
		httpClient.setReadTimeout(ProjectConfig.timeoutData, TimeUnit.SECONDS);
		httpClient.setConnectTimeout(ProjectConfig.timeoutData, TimeUnit.SECONDS);
		httpClient.interceptors().add(new LoggingInterceptor());
		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(httpClient).build();
		return retrofit;
	}

	/**
	 * 日志拦截器
	 */
	public static class LoggingInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {

			DebugUtils.printLogI("LoggingInterceptor", "inside intercept callback");
			// Each request passes through here before it is sent, and the response passes through
			// on its way back to Retrofit.
			Request request = chain.request();
			long t1 = System.nanoTime();

			String requestLog = String.format("Sending request %s on %s%n%s", request.url(), chain.connection(), request.headers());
			if (request.method().compareToIgnoreCase("post") == 0) {
				requestLog = "\n" + requestLog + "\n" + bodyToString(request);
			}
			DebugUtils.printLogD("TAG", "headers\n" + request.headers());
			DebugUtils.printLogD("TAG", "requesturl\n" + request.urlString());
			DebugUtils.printLogD("TAG", "request\n" + bodyToString(request));

			if (ProjectConfig.DEBUG_MODE) {
				ReportHelper.logDebug("TAG", "headers\n" + request.headers());
				ReportHelper.logDebug("TAG", "requesturl\n" + request.urlString());
				ReportHelper.logDebug("TAG", "request\n" + bodyToString(request));
			}

			Response response = chain.proceed(request);

			long t2 = System.nanoTime();

			// Elapsed time goes from nanoseconds to milliseconds, e.g. 2,500,000 ns prints as
			// 2.5ms.
			String responseLog = String.format("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers());
			// Reads the whole response body into one String in memory before it is logged.
			String bodyString = response.body().string();
			DebugUtils.printLogD("TAG", "response bodyString" + bodyString);
			DebugUtils.printLogD("TAG", "response\n" + responseLog);

			if (ProjectConfig.DEBUG_MODE) {
				ReportHelper.logDebug("TAG", "response bodyString" + bodyString);
				ReportHelper.logDebug("TAG", "response\n" + responseLog);
			}
			// 响应体已被读取，需重新构造一个供后续使用
			return response.newBuilder().body(ResponseBody.create(response.body().contentType(), bodyString)).build();
		}

		/**
		 * Writes the body of a rebuilt copy into an Okio buffer and decodes it as UTF-8. A request
		 * without a body yields no text, and a write failure yields the fixed message instead of
		 * an exception.
		 */
		public static String bodyToString(final Request request) {

			try {
				final Request copy = request.newBuilder().build();
				final Buffer buffer = new Buffer();
				if (copy.body() != null) {
					copy.body().writeTo(buffer);
				}
				return buffer.readUtf8();
			} catch (final IOException e) {
				return "did not work";
			}
		}
	}
}
