/*
 * Server task that claims the user's next processed offerwall transaction. It records the
 * transaction id in the stored settings and returns the coins and id as text.
 * ShowOfferwallActivity uses it when the offerwall is left.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.util.PokktStorage;

import org.json.JSONObject;

/**
 * Takes the user's processed offerwall transaction that the game has not been told of yet: result[0] is
 * its coins, result[1] its id. The server fails it when none is pending.
 */
public class CheckTransactionOperationTask extends ServerTask<Void> {

    public CheckTransactionOperationTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(Void[] params) throws Exception {
        JSONObject transaction = post("offerwall/transactions", new JSONObject());
        // The id is written to the store before the result is built.
        PokktStorage.getStore(context).setTransactionId(transaction.getString("transactionId"));
        // The coins go back as text; ShowOfferwallActivity turns them back into an int.
        return new String[] { String.valueOf(transaction.getInt("coins")), transaction.getString("transactionId") };
    }
}
