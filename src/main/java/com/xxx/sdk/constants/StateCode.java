package com.xxx.sdk.constants;

/**
 * 
 * The state codes for the sdk operations and the messages for the callback.
 */

public class StateCode {
	
	/* the state codes for the authorization verifications */
	public final class AuthStateCode {
		/** The authorization exception on client */
		public static final int AUTH_EXCEPTION = 2;
		/** There are some errors for the code validation */
		public static final int AUTH_FAILED = 4;
	}
	
	/* the state codes for the initialization */
	public final class InitStateCode {
		/** The params in the metadata has some errors */
		public static final int PARAMLOSS_ERROR = 1;
		/** The third party library not found */
		public static final int NOTFOUND_IO_EXP = PARAMLOSS_ERROR + 1;
		/** The error would happen in initialization */
		public static final int INIT_EXCEPTION = PARAMLOSS_ERROR + 2;
		/** There is some problem when serve process on the client */
		public static final int INIT_FAILED = PARAMLOSS_ERROR + 3;
	}
	
	/* the state codes for the submits */
	public final class SubmitStateCode {
		/** Success for the submission */
		public static final int SUBMIT_SUCCESS = 1;
		/** Failded for the submission */
		public static final int SUBMIT_FAILED = 2;
	}
	
	/** the state codes for login */
	public final class LoginStateCode {
		/** The initialization for the sdk failed */
		public static final int SDK_INIT_FAIL = 1;
		/** The exception for the login report by the server */
		public static final int LOGIN_EXCEPTION = LoginStateCode.SDK_INIT_FAIL + 1 ;
		/** Some other exceptions for login fail */
		public static final int LOGIN_FAILED = LoginStateCode.SDK_INIT_FAIL + 2;
		/** 已登录未实名认证 */
		public static final int LOGIN_FAILED_NOT_REALNAME = LoginStateCode.SDK_INIT_FAIL + 3;
	}
	
	/** the state codes for pay */
	public final class PayStateCode {
		/** Pay fail */
		public static final int PAY_FAILED = 1;
		/** Pay cancel */
		public static final int PAY_CANCEL = 2;
		/** Unknown the state of the payment */
		public static final int PAY_UNKNOWN = 3;
	}
	
	/** the state codes for register */
	public final class RegisterStateCode {
		/**
		 * Codes only mean something within their own category. The value 1 is SERVER_FAILED here,
		 * but PAY_FAILED, SDK_INIT_FAIL, SUBMIT_SUCCESS or PARAMLOSS_ERROR elsewhere, so a code
		 * must be read together with the callback that delivered it. Derived codes move with their
		 * base; INIT_FAILED is PARAMLOSS_ERROR + 3 = 4.
		 */
		public static final int SERVER_FAILED = 1;
		/** There are some errors on a remote side when a request is processed */
		public static final int SERVER_EXCEPTION = 2;
	}
}
