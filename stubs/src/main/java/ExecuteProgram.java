/*
 * Stand-in for what the ENOVIA (3DEXPERIENCE) server does when it fires a trigger, like MQL's
 * "execute program PROGRAM -method METHOD ARGS": it is not the real product.
 *
 *   ExecuteProgram DBFILE PROGRAM METHOD [ARG...]
 *
 * opens a Context on the database file, starts a transaction, creates PROGRAM_mxJPO, calls
 * METHOD(Context, String[]) with the args, prints each notice and mail, then the returned value.
 * It commits when the method returned 0 and a transaction is still active, and aborts otherwise.
 * A thrown exception is printed as one "error:" line and aborts.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import matrix.db.Context;
import matrix.db.TransactionParameters;

public class ExecuteProgram {
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: ExecuteProgram DBFILE PROGRAM METHOD [ARG...]");
			System.exit(2);
		}
		Context context = new Context(args[0]);
		context.start(new TransactionParameters());
		int returned = 1;
		try {
			Object program = Class.forName(args[1] + "_mxJPO").getDeclaredConstructor().newInstance();
			Method method = program.getClass().getMethod(args[2], Context.class, String[].class);
			Object[] methodArgs = { context, Arrays.copyOfRange(args, 3, args.length) };
			returned = (Integer) method.invoke(program, methodArgs);
			print(context);
			System.out.println("returned " + returned);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			print(context);
			String message = cause.getMessage() == null ? "" : ": " + cause.getMessage().trim().replaceAll("\\s*\n\\s*", " ");
			System.out.println("error: " + cause.getClass().getSimpleName() + message);
		}
		if (returned == 0 && context.isTransactionActive()) {
			context.commit();
		} else {
			context.abort();
		}
	}

	private static void print(Context context) {
		for (String message : context.getMessages()) {
			System.out.println(message);
		}
	}
}
