/*
 * Turns the Throwable given at construction into text for STACK_TRACE.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.text.TextUtils;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

final class StacktraceCollector extends Collector {
	private Throwable mThrowable;

	StacktraceCollector(Throwable throwable) {
		super(ReportField.STACK_TRACE);
		mThrowable = throwable;
	}

	@Override
	Element collect(ReportField reportField) {
		return new StringElement(getStackTrace(mThrowable));
	}

    private String getStackTrace(Throwable th) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = th;
        // Prints each throwable in the cause chain in turn. printStackTrace already lists causes,
        // so with one cause the text holds the full outer trace followed by the cause's trace
        // again.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        // When nothing was printed, the message of the original throwable is used instead.
        if (TextUtils.isEmpty(stacktraceAsString)) {
            return th.getLocalizedMessage();
        }
        return stacktraceAsString;
    }
}
