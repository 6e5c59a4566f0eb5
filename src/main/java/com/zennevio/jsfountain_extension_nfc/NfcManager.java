/*
 * Holds process-wide NFC state in one lazily created instance. init checks that the device has an
 * NFC adapter and that it is switched on, and records success in a flag. startDiscovery and
 * stopDiscovery make the given activity the foreground receiver of tag intents, or release it, and
 * both refuse to act until init has succeeded. When a tag intent arrives, parseNfcTag turns it
 * into an NfcTagBean with a hex id and short tech names. The adapter is looked up again on every
 * call rather than cached.
 */
package com.zennevio.jsfountain_extension_nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import com.zennevio.jsfountain.utils.ByteUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * NFC功能管理器
 *
 * 结果码说明：
 *   0.操作成功
 *  -1.设备不支持NFC
 *  -2.设备NFC未打开
 *
 * 注意：
 *   1、操作流程：初始化——》打开标签发现功能——》获取标签数据——》关闭标签发现功能
 */
public class NfcManager {

    /**
     * NFC已初始化
     */
    public static final int NFC_STATUS_INITIALIZED = 0;

    /**
     *  设备不支持NFC
     */
    public static final int NFC_STATUS_NOT_SUPPORTED = -1;

    /**
     *  设备NFC未打开
     */
    public static final int NFC_STATUS_UNOPENED = -2;

    /**
     * 单例模式实现
     */
    private static volatile NfcManager singleton

            = null;

    /**
     * NFC是否已初始化
     */
    private boolean isInit = false;

    private NfcManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static NfcManager getInstance() {
        if (singleton == null) {
            synchronized (NfcManager.class) {
                if (singleton == null) {
                    singleton = new NfcManager();
                }
            }
        }
        return singleton;
    }

    /**
     * 初始化NFC功能
     *
     * @param activity 上下文
     * @return 结果码
     */
    public int init(Activity activity) {

        // A null adapter means the device has no NFC hardware. An adapter that exists but is
        // disabled yields the separate -2 code, so callers can tell the two cases apart.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            // 不支持NFC
            return NFC_STATUS_NOT_SUPPORTED;
        }

        if (!adapter.isEnabled()) {
            // 未打开NFC
            return NFC_STATUS_UNOPENED;
        }

        // The flag is never cleared, so after one successful init, later start and stop calls
        // depend only on the live adapter checks.
        isInit = true;
        return NFC_STATUS_INITIALIZED;
    }

    /**
     * 打开标签发现功能
     * @param activity 上下文
     * @return 是否打开成功
     */
    public boolean startDiscovery(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // NFC can be switched off after init, so isEnabled is checked again here, and false is
        // returned without touching the adapter. Null filters and tech lists make the activity
        // receive every discovered tag. The platform requires the activity to be in the foreground
        // for this call.
        if (adapter == null || !isInit || !adapter.isEnabled()) {
            return false;
        }
        // 以当前aty作为前台，拦截NFC消息
        adapter.enableForegroundDispatch(activity,
                createPendingIntent(activity),
                null, null);
        return true;
    }

    /**
     * 关闭标签发现功能
     * @param activity 上下文
     * @return 是否关闭成功
     */
    public boolean stopDiscovery(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Uses the same guards as startDiscovery, so stopping before a successful init, or after
        // NFC is turned off, reports false.
        if (adapter == null || !isInit || !adapter.isEnabled()) {
            return false;
        }
        // 取消当前aty对NFC消息的前台拦截
        adapter.disableForegroundDispatch(activity);
        return true;
    }


    /**
     * 解析NFC标签内容
     * <p>
     * Tag.getId() 获取标签id
     * Tag.getTechList() 返回标签支持的技术类名数组，如：android.nfc.tech.NfcA，结果中去除包名前缀
     *
     * @param intent 携带NFC标签的意图
     * @return NfcTag实体，无标签时返回null
     */
    public NfcTagBean parseNfcTag(Intent intent) {
        if (intent == null) {
            return null;
        }

        // Stays null when the intent carries no tag or the tag has no id, so callers must handle a
        // null result.
        NfcTagBean tagBean = null;

        // 获取标签
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // 封装结果
        if (tag != null && tag.getId() != null) {
            tagBean = new NfcTagBean();
            // Id
            tagBean.setId(ByteUtil.bytesToHexString(tag.getId()));
            // NfcTech
            List<String> techList = new LinkedList<>();
            if (tag.getTechList() != null) {
                // 处理tech，比如：
                // android.nfc.tech.NfcA
                // 去除包名前缀后为NfcA
                for (int i = 0; i < tag.getTechList().length; i++) {
                    // Drops the first 17 characters, the length of android.nfc.tech., from each
                    // class name.
                    techList.add(tag.getTechList()[i].substring("android.nfc.tech.".length()));
                }
            }
            tagBean.setTechList(techList);
        }

        return tagBean;
    }

    /**
     * 构建调度指令
     * 以当前Activity接收NFC标签消息
     */
    private PendingIntent createPendingIntent(Activity activity) {
        // From API S onward a PendingIntent must declare its mutability. It is made mutable so the
        // system can add the tag extra on delivery. SINGLE_TOP with the activity's own class
        // routes the tag intent back to the running instance instead of starting a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // S设备的需要指定，PendingIntent的标识可变性
            return PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
        }
    }
}
