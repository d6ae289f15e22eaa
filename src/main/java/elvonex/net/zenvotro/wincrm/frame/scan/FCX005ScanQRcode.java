/*
 * Runs one scan-and-redeem flow. onCreate launches the QR scanner, and onActivityResult passes the
 * returned text to onScanSuccess. That method strips any prefix up to ?i= and decodes the rest
 * with QREncrypt. For a valid code it jumps to the product's tree code and uploads a points record
 * through WinProtocol429, queuing failed uploads with PointsUploader. An empty or invalid result
 * only changes the on-screen text.
 */
package elvonex.net.zenvotro.wincrm.frame.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.TaskUtil;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol429;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429ResponseItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429UserPoint;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader;

/**
 * 微码扫描页面（发动它扫描出来的QR直接进行上传）。
 *
 */
public class FCX005ScanQRcode extends ResourceDownloaderBaseActivity {
    private static final int REQ_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_scan_begin);
        showText(R.string.scan_start);
        WinStatUtils.AddClickEvent(this, "FC_X005-Scan", getString(R.string.scan_fc));
        // Requests QR codes only, with no 1D barcodes, an empty tip and no light button; the
        // result comes back to onActivityResult under REQ_CODE.
        Scanner.startScan(this, REQ_CODE, true, false, "", false);
    }

    private void showText(int strResId) {
        setText(R.id.scan_text, strResId);
    }

    private void onScanFailed() {
        showText(R.string.scan_failed);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog left from onScanSuccess before the Activity goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    private static String getBase64code(String code) {
        if (code != null) {
            // Keeps only what follows the first ?i=, so abc?i=wXYZ gives wXYZ; text without that
            // marker is returned whole, and null stays null.
            int index = code.indexOf("?i=");
            if (index >= 0) {
                code = code.substring(index + 3);
            }
        }
        return code;
    }

    private void onScanSuccess(final String rawCode) {
        final String code = getBase64code(rawCode);
        showText(R.string.scan_success);
        // The decode key is the app's group_name string with a fixed suffix, so it must match the
        // key the codes were generated with.
        String key = getString(R.string.group_name) + "acmevendor";
        final QREncrypt.QRInfo info = QREncrypt.decode(code, key);
        if (info == null) {
            onScanFailed();
        } else {
            setViewVisibility(R.id.scan_text, View.GONE);
            showProgressDialog();
            // Company 3 and type 7 give tree code 3_7, the navigation target for that product.
            String treecode = info.company + "_" + info.type;
            WinStatUtils.AddClickEvent(this, "FC-X005-PRODUCT", treecode);
            NaviTreecodeJump navi = new NaviTreecodeJump(this);
            // The jump finishes this Activity, yet the upload below is still sent; its callback
            // only logs and queues and never touches this screen.
            navi.doJumpAndFinish(this, treecode);
            final WinProtocol429 proto = new WinProtocol429();
            // The item id adds the serial and the stripped code, e.g. 3_7_42_ followed by the
            // code.
            String itemid = info.company + "_" + info.type + "_" + info.serialNO + "_" + code;
            final M429UserPoint point = new M429UserPoint("1", itemid, "");
            proto.addPoint(point);
            proto.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int type, Response response, String msg) {
                    M429Result result = proto.getResult();
                    LOG.d("upload scan result ", code, result.success);
                    // An unsuccessful result queues the same point for a later upload instead of
                    // dropping it.
                    if (!result.success) {
                        PointsUploader.addUploadTask(point);
                    }
                }
            });
            proto.sendRequest(true);
        }
    }

    /**
     * Maps an upload outcome to a message. Status 0 of the first item reports the score, status 1
     * reports an earlier claim, and any other status leaves the message empty. A success with no
     * items gives a plain success message.
     */
    private void onProtoResult(M429Result m429Result) {
        String msg = "";

        if (m429Result.success) {
            if (Utils.notEmpty(m429Result.items)) {
                M429ResponseItem response = m429Result.items.get(0);
                if (Utils.equal("0", response.status)) {
                    msg = "上传成功, 你本次获取" + response.score + "积分";
                } else if (Utils.equal("1", response.status)) {
                    msg = "您已经获取该产品积分,不能重复获取.";
                }
            } else {
                msg = "上传成功!";
            }
        } else {
            msg = "上传失败!";
        }
        showTitleDialog(msg);
    }

    private void showTitleDialog(String title) {
        final WinCrmDialog dialog = new WinCrmDialog(this, 1);
        dialog.setMessage(title);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only this page's scan request is handled here; every request code still reaches the
        // superclass at the end.
        if (requestCode == REQ_CODE) {
            WinStatUtils.AddClickEvent(this, "FC_X005-Scan", getString(R.string.scan_fc));
            if (resultCode == Activity.RESULT_OK) {
                TaskUtil.fore(new Runnable() {
                    @Override
                    public void run() {
                        String code = Scanner.getScanResult(data);
                        LOG.d("scan code", code);
                        if (Utils.isEmpty(code)) {
                            onScanFailed();
                        } else {
                            onScanSuccess(code);
                        }
                    }
                });
            } else {
                onScanFailed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResourceDownloadSuccess() {
    }

    @Override
    public void updateCurrentView() {

    }
}
