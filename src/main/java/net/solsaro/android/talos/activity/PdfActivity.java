/*
 * Downloads the PDF at the docUrl extra and shows it under a head bar titled with the projectName
 * extra. A progress dialog opened when the request starts is closed when it finishes. Success
 * loads the downloaded file into the PDF view, and failure shows the status code in a toast.
 * onDestroy cancels the request and closes the dialog when the screen goes away.
 */
package net.solsaro.android.talos.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.http.Client;

import org.apache.http.Header;

public class PdfActivity extends BaseActivity {
    private HeadBar headBar;
    private PDFView pdfView = null;
    private String doc = "";
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private RequestHandle request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        headBar = new HeadBar(PdfActivity.this, false, R.color.head_bar_color);
        headBar.setTitle(getIntent().getStringExtra("projectName"));
        doc = getIntent().getStringExtra("docUrl");
        downloadAndDisplayPdf();
    }

    private void downloadAndDisplayPdf() {
        request = Client.getInstance().get(this, doc, null,
                new FileAsyncHttpResponseHandler(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog = ProgressDialog.show(PdfActivity.this,
                                "", getString(R.string.common_loading_data));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // Opens at page 1 with the minimap hidden and swiping between pages
                        // enabled.
                        pdfView.fromFile(file).defaultPage(1).showMinimap(false).enableSwipe(true).load();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File file) {
                        Toast.makeText(PdfActivity.this, "服务器异常:" + String.valueOf(statusCode),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true lets a running download be interrupted, and the dismiss below covers a
        // dialog still shown when the screen closes mid-download.
        if (request != null)
            request.cancel(true);
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
