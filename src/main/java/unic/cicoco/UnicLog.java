/*
 * Prints debug text to standard output. It can tag the text with the calling class, method and
 * line, taken from the current thread's stack trace. One static flag turns every print off.
 */
package unic.cicoco;

public class UnicLog {

	private static boolean s_my = true;

	public static void main(String[] args) {
		System.out.println("hello world!");
	}

	public static void myLog(String logt2) {
		if (s_my)
			System.out.println(logt2);
	}

	public static void mine() {
		if (s_my) {
			// index 3 is the caller of this method
			StackTraceElement[] s = Thread.currentThread().getStackTrace();

			String methodName = s[3].getMethodName();
			String className = s[3].getClassName();
			int lineNumber = s[3].getLineNumber();
			// The output looks like "~run ### (com.example.Foo:42)".
			System.out.println("~" + methodName + " ### (" + className + ":"
					+ lineNumber + ")");
		}
	}

	public static void my(String logt) {
		if (s_my) {
			// index 3 is the caller of this method
			StackTraceElement[] s = Thread.currentThread().getStackTrace();
			String methodName = s[3].getMethodName();
			String className = s[3].getClassName();
			// Prints the message followed by " $$$ (Class.method)". The line number is left out.
			System.out.println(logt + " $$$ (" + className + "." + methodName
					+ ")");
		}
	}
}
