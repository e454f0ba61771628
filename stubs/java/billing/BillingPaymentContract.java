package billing;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for the app-store billing screen that the editor's payment step opens (the store's
 * billing service can't be had here). It answers at once, without a screen: not paid.
 */
public class BillingPaymentContract extends ActivityResultContract<String, Boolean> {

    public static final String ACTION_PAY = "billing.action.PAY";

    @Override
    public Intent createIntent(Context context, String product) {
        return new Intent(ACTION_PAY).putExtra("product", product);
    }

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, String product) {
        return new SynchronousResult<>(false);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        return false;
    }
}
