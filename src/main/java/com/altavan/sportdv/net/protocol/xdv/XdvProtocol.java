/*
 * Implements the device protocol for one camera family on top of the RPToolUtil command layer and
 * the RxXdvMsg reactive wrapper. Most operations build an IOCtrlMessage from a numeric command and
 * a packed payload, send it through xdvMsg along with a second numeric type, and map the reply's
 * data into a Boolean, Setting, WorkMode or MediaBean. Connecting searches the LAN and connects to
 * the device in the first search record, then runs syncSettings, which fills paramOrder and
 * paramItems from two XML files fetched over HTTP. Those maps, plus modeMap from isConnected and
 * currentMode from updateCurrentMode, are the shared state that setParameter, buildSetting and
 * stopRecording read, so that setup must run first. Subclasses supply per-setting codes, icons,
 * titles, value conversion and storage through the abstract methods.
 */
package com.altavan.sportdv.net.protocol.xdv;

import android.content.Context;

import com.blankj.utilcode.util.PathUtils;
import com.rp.api.Packet;
import com.rp.api.RPIOCtrlDefs;
import com.rp.api.RPToolUtil;
import com.rp.rpdltool.RPDLToolInfoListener;
import com.rp.rpfiledatapool.model.RPFile;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.rp.rptool.model.RPDevice;
import com.rp.rptool.model.SettingKeys;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.net.protocol.DeviceHost;
import com.altavan.sportdv.rxjava.RxMediaMetadataRetriever;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.FileUtils;
import com.altavan.sportdv.utils.RegularUtils;
import com.altavan.xdvlib.CCGlobal;
import com.altavan.xdvlib.RxXdvMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


public abstract class XdvProtocol implements IDeviceProtocol {
    /**
     * Raw mode number from the last status reply; buildSetting looks it up in modeMap.
     */
    public int currentModeId = 0;
    /**
     * Maps a setting name to its item labels, filled from the language file by syncSettings; an
     * item's position in the list is the index the device reports for that setting.
     */
    public final Map<String, List<String>> paramItems = new HashMap<>();
    /**
     * Maps a setting group key to its ordered setting names, filled from the setting-keys file or
     * the built-in SettingKeys.settingKey fallback; buildSetting uses a name's position here to
     * pick its slot in the device's value array.
     */
    public final Map<String, List<String>> paramOrder = new HashMap<>();
    public final RxXdvMsg xdvMsg;
    public Context context;
    /**
     * Maps a boxed Integer mode number to a WorkMode and is rebuilt on every isConnected call; the
     * map is raw, so lookups must use Integer keys, which autoboxed int values provide.
     */
    public HashMap modeMap;
    /**
     * Mode from the latest status reply; stopRecording switches on it, so getDeviceInfo must have
     * set it before state events arrive.
     */
    public WorkMode currentMode;
    public Context appContext;
    /**
     * Message types stopRecording subscribes to; only 1638 is decoded there. 1635 and 1633 are
     * also the reply types switchWorkMode waits for.
     */
    public int[] eventTypes = {1638, 1635, 1633};
    public String deviceId;

    /**
     * Points the shared CCGlobal.MAIN_DIR at an xdv folder under the external-first cache path
     * before RPToolUtil is initialised; handleSearchResult and syncTime later pass that folder to
     * initFileDataPool. The RxXdvMsg singleton is fetched only after initApp and initTool have
     * run.
     */
    public XdvProtocol(String deviceId) {
        this.deviceId = deviceId;
        this.appContext = SportApplication.getInstance();
        CCGlobal.MAIN_DIR = PathUtils.getCachePathExternalFirst() + "/xdv";
        RPToolUtil.getInstance().initApp(appContext);
        RPToolUtil.getInstance().initTool();
        this.xdvMsg = RxXdvMsg.getInstance();
        LogUtil.logVerboseWithTag("XdvPrptocol","initTool");
    }

    /**
     * Uses the interface's default feature set; getParamValue, setWorkModeValue and
     * getBatteryLevel below also fall through to the IDeviceProtocol defaults.
     */
    @Override
    public DeviceFeature getDeviceFeature() {
        return IDeviceProtocol.super.getDeviceFeature();
    }

    @Override
    public String getParamValue(String paramName) {
        return IDeviceProtocol.super.getParamValue(paramName);
    }

    /**
     * Asks the device for its current status and turns the reply into a WorkMode via
     * updateCurrentMode, which also records currentModeId and currentMode; modeMap must already
     * have been filled by isConnected.
     */
    @Override
    public Observable getDeviceInfo() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1636,null, 0);
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1637)
                .map(new Function<IOCtrlReturnMsg, WorkMode>() {
                    @Override
                    public WorkMode apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        return updateCurrentMode(ioCtrlReturnMsg);
                    }
                });
    }

    /**
     * Emits the single string live and completes without any device traffic.
     */
    @Override
    public Observable getFileList() {
        return Observable.just("live");
    }

    /**
     * Fetches the network config text over HTTP on the io scheduler and wraps the software version
     * found in it as a read-only text Setting. The title is read through the context field, so
     * setContext or isConnected must have run first.
     */
    @Override
    public Observable getSettings() {
        return HttpMethods.getInstance().getXdvApi().getNetConfig().map(new Function<String, Setting>() {
            @Override
            public Setting apply(String s) {
                // The group is non-greedy: from softwareversion="x" other="y" it takes only x,
                // stopping at the first closing quote.
                String version = RegularUtils.matchFirstGroup(s, "softwareversion=\"(.*?)\"");
                return new Setting(context.getString(R.string.set_dvr_version), "ATTR_VERSION_NAME", new Params(version), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Keeps only video beans whose duration is still 0, reads each one's length from its source
     * URL, stores the corrected bean in the local database and emits it; beans that fail the
     * filter are not emitted at all.
     */
    @Override
    public Observable deleteFiles(List<MediaBean> selectedFiles) {
        return Observable.fromIterable(selectedFiles).filter(new Predicate<MediaBean>() {
            @Override
            public boolean test(MediaBean mediaBean) throws Exception {
                return mediaBean.isVideo() && mediaBean.getDuration() == 0;
            }
        }).flatMap(new Function<MediaBean, ObservableSource<MediaBean>>() {
            @Override
            public ObservableSource<MediaBean> apply(final MediaBean mediaBean) {
                return new RxMediaMetadataRetriever(mediaBean.getSourceUrl())
                        .subscribeOn(Schedulers.io()).map(new Function<Integer,MediaBean>() {

                            @Override
                            public MediaBean apply(Integer integer) {
                                // The retriever's value is treated as milliseconds and stored in
                                // whole seconds. Anything under one second becomes 1, so the bean
                                // no longer matches the duration == 0 filter: 450 gives 1, and
                                // 2500 gives 2 through integer division.
                                if (integer < 1000) {
                                    mediaBean.setDuration(1);
                                } else {
                                    mediaBean.setDuration(integer/1000);
                                }
                                //更新文件信息
                                LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(mediaBean);
                                return mediaBean;
                            }
                        });
            }
        });
    }

    /**
     * Delegates to RxUtils.downLoadFileProgree with the URL and target file unchanged.
     */
    @Override
    public Observable uploadFileToDevice(String fileUrl, File destinationFile) {
        return RxUtils.downLoadFileProgree(fileUrl, destinationFile);
    }

    /**
     * Emits nothing and completes at once, so callers see the firmware upload finish without any
     * device traffic.
     */
    @Override
    public Observable uploadFirmware(File firmwareFile, String deviceId) {
        return Observable.empty();
    }

    /**
     * Listens for search, connect-success and connect-failure events and sends the LAN search
     * request when the chain is subscribed. A search result triggers handleSearchResult, which
     * sends the connect request. A later success event emits true, and a failure event emits an
     * error. take(1) keeps only the first true, which is then replaced by the result of
     * syncSettings, so the caller's value arrives only after both XML files are parsed.
     */
    @Override
    public Observable connectDevice() {
        return xdvMsg.subscribeEvents(12322, 12289, 12290)
                .doOnSubscribe(disposable -> {
                    LogUtil.logDebugWithTag("XdvPrptocol", "sendSearchDevice");
                    RPToolUtil.getInstance().sendSearchDevice();
                })
                .flatMap(new Function<IOCtrlReturnMsg, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final IOCtrlReturnMsg returnMsg) {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                // Each event gets its own inner Observable. The search branch
                                // never emits a value itself; it only errors or starts the
                                // connect, so only the 12289 branch can satisfy take(1).
                                switch (returnMsg.getIOCTRLType()){
                                    case 12289:
                                        LogUtil.logDebugWithTag("XdvPrptocol", "连接成功");
                                        emitter.onNext(true);
                                        emitter.onComplete();
                                        break;
                                    case 12290:
                                        LogUtil.logDebugWithTag("XdvPrptocol", "连接失败 " + returnMsg.toString());
                                        emitter.onError(new Throwable("连接失败"));
                                        break;
                                    case 12322:
                                        LogUtil.logDebugWithTag("XdvPrptocol", "搜索到设备" + returnMsg.toString());
                                        handleSearchResult(emitter, returnMsg);
                                        break;
                                }
                            }
                        });
                    }
                })
                .take(1)
                .flatMap(connected -> syncAfterConnect(connected));
    }

    /**
     * Validates a search reply. For a usable reply it prepares the file pool, registers an
     * RPDevice with the reported UID and IP, and asks RPToolUtil to connect. Every rejection goes
     * to emitter.onError; success emits nothing here, because the outcome arrives later as a
     * separate connect event.
     */
    public final void handleSearchResult(ObservableEmitter<Boolean> emitter, IOCtrlReturnMsg returnMsg) {
        // A negative sid is treated as a search timeout.
        if (returnMsg.getSid() <= -1) {
            if (!emitter.isDisposed()) {
                emitter.onError(new Throwable("respSearchDevice() overtime!"));
            }
            return;
        }
        // Integer division counts the whole LanSearchInfo records in the reply. With a record size
        // of 64, a length of 40 gives 0 and is rejected, while 64 or 100 gives 1 and continues;
        // only the record at offset 0 is parsed.
        if (returnMsg.getLen() / (RPIOCtrlDefs.LanSearchInfo.getTotalSize()) == 0) {
            if (!emitter.isDisposed()) {
                emitter.onError(new Throwable("respSearchDevice() returnMsg to num == 0!"));
            }
            return;
        }
        RPIOCtrlDefs.LanSearchInfo info = new RPIOCtrlDefs.LanSearchInfo(returnMsg.getData(), 0);
        LogUtil.logVerboseWithTag("XdvPrptocol", "respSearchDevice() info = " + info);
        String uid = "";
        try {
            // trim strips leading and trailing characters up to the space character, which
            // includes NUL bytes, so a UID made only of such characters ends up empty and is
            // rejected below.
            uid = new String(info.UID, "UTF-8").trim();
            LogUtil.logVerboseWithTag("XdvPrptocol", "******* uid = " + uid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            emitter.onError(new Throwable("uid 2 String error"));
            return;
        }
        if (uid != null && !"".equals(uid)) {
            // The build files are requested and the file data pool is pointed at the device
            // database before connecting; syncTime calls initFileDataPool again with the same
            // arguments.
            RPToolUtil.getInstance().downloadBuildFile();
            RPToolUtil.getInstance().downloadBuildFileForTP();
            RPToolUtil.getInstance().initFileDataPool(DeviceHost.url("http://192.168.10.1:8082/tmp/data/.data/sqlite/sunxi.db"), CCGlobal.MAIN_DIR);
            String ip = "";
            try {
                // An IP that cannot be decoded is only logged and left empty, whereas a UID
                // failure aborts the search.
                ip = new String(info.IP, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RPDevice device = new RPDevice(uid, "12345", -1, ip, -1);
            device.setProducttype("Dv-Tp");
            device.setCustomizetype("V3H-3");
            // The sid from the search reply is stored on the device passed to setDevice, and later
            // messages read it back through getDevice().getSid().
            device.setSid(returnMsg.getSid());
            RPToolUtil.getInstance().setDevice(device);
            LogUtil.logVerboseWithTag("XdvPrptocol", " sendConnectDevice ");
            RPToolUtil.getInstance().sendConnectDevice(device.getUid(), device.getPassword());
            return;
        }
        emitter.onError(new Throwable("uid null error"));
    }

    /**
     * Turns device state events into DeviceEvents according to currentMode and sends nothing to
     * the device. Only type 1638 is decoded, and the inner sources never complete, so the stream
     * keeps emitting until it is disposed. Modes without a case here, such as SLOW_VIDEO and
     * TIME_LAPSE_VIDEO, and any unlisted state produce no event.
     */
    @Override
    public Observable stopRecording() {
        return xdvMsg.subscribeEvents(eventTypes).flatMap(new Function<IOCtrlReturnMsg, ObservableSource<DeviceEvent>>() {
            @Override
            public ObservableSource<DeviceEvent> apply(final IOCtrlReturnMsg msg) {
                return Observable.create(new ObservableOnSubscribe<DeviceEvent>() {
                    @Override
                    public void subscribe(ObservableEmitter<DeviceEvent> emitter){
                        if (msg.getIOCTRLType() == 1638) {
                            RPIOCtrlDefs.AW_V5TP_DevStateRESP resp = new RPIOCtrlDefs.AW_V5TP_DevStateRESP(msg.getData());
                            LogUtil.logVerboseWithTag("XdvPrptocol","event 状态同步 " + msg.getIOCTRLType() + " state " + resp.state + " value  " + resp.value + "  " + currentMode.getDisplayName());
                            switch (currentMode) {
                                case NORMAL_VIDEO:
                                case LOOP_VIDEO:
                                    // In the video modes, state 6 emits 4000 carrying resp.value
                                    // and state 5 emits 2002.
                                    if (resp.state == 6) {//开始录像
                                        DeviceEvent event = new DeviceEvent(4000);
                                        event.setIntValue(resp.value);
                                        emitter.onNext(event);
                                    } else if (resp.state == 5) {//停止录像
                                        LogUtil.logVerboseWithTag("XdvPrptocol","停止录像 state " + resp.state +" value  " + resp.value);
                                        emitter.onNext(new DeviceEvent(2002));
                                    }
                                    break;
                                // DELAY_PHOTO uses state 8 for a 4002 event carrying the value and
                                // state 4 for 2002.
                                case DELAY_PHOTO:
                                    if (resp.state == 8) {//开始延时拍摄
                                        DeviceEvent event = new DeviceEvent(4002);
                                        event.setIntValue(resp.value);
                                        emitter.onNext(event);
                                    } else if (resp.state == 4) {//停止延时拍摄
                                        emitter.onNext(new DeviceEvent(2002));
                                    }
                                    break;
                                case TIME_LAPSE_PHOTO:
                                    if (resp.state == 8) {
                                        DeviceEvent event = new DeviceEvent(4003);
                                        event.setIntValue(resp.value);
                                        emitter.onNext(event);
                                    } else if (resp.state == 4) {
                                        // In time-lapse photo mode, state 4 emits 2005 when value
                                        // is 0 and 2002 otherwise, so values 0 and 3 lead to
                                        // different events.
                                        if (resp.value == 0) {
                                            emitter.onNext(new DeviceEvent(2005));
                                        } else {
                                            emitter.onNext(new DeviceEvent(2002));
                                        }
                                    }
                                    break;
                                case NORMAL_PHOTO:
                                case BURST_PHOTO:
                                    if (resp.state == 4) {//停止 拍摄
                                        emitter.onNext(new DeviceEvent(2002));
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a set-time command from the phone's current local date and time and reports whether
     * the device accepted it. A reply value of 0 maps to true, and any other value maps to false
     * rather than to an error.
     */
    @Override
    public Observable getThumbnail() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Calendar.MONTH is zero-based, so March (2) is sent as 3; the other fields are sent as
        // Calendar returns them.
        byte[] content = RPIOCtrlDefs.AW_cdr_set_time.combindContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), hour, minute, second);
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDevice().getSid(), 1599, content,
                RPIOCtrlDefs.AW_cdr_set_time.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1600).map(new Function<IOCtrlReturnMsg, Boolean>() {
            @Override
            public Boolean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                if (new RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.getData()).value == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 下载设备文件数据库并读取文件列表
     * @return
     */
    @Override
    public Observable syncTime() {
        // Wraps the download callbacks in an Observable. Only callbacks for sunxi.db matter, and
        // either outcome unregisters the listener so a later callback cannot reach the finished
        // emitter. After success the work moves to the io scheduler: every file the pool reports
        // is fetched in time order and converted with convertFile, and toList emits them as one
        // list, which is empty if the pool has no files.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                RPToolUtil.getInstance().setDLInfoListener(new RPDLToolInfoListener() {
                    @Override
                    public void downloadFailRtn(String dataBaseFileName) {
                        LogUtil.logVerboseWithTag("XdvPrptocol","downloadFailRtn " + dataBaseFileName);
                        if (dataBaseFileName.equals("sunxi.db")) {
                            RPToolUtil.getInstance().setDLInfoListener(null);
                            // Only the failure path checks isDisposed before signalling.
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Throwable(dataBaseFileName));
                            }
                        }

                    }
                    @Override
                    public void downloadSuccessRtn(String dataBaseFileName) {
                        LogUtil.logVerboseWithTag("XdvPrptocol","downloadSuccessRtn " + dataBaseFileName);
                        if (dataBaseFileName.equals("sunxi.db")) {
                            RPToolUtil.getInstance().setDLInfoListener(null);
                            emitter.onNext(dataBaseFileName);
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<MediaBean>>() {
            @Override
            public ObservableSource<MediaBean> apply(String s) {
                // The total count is passed as the limit, so the ordered query covers every file.
                int total_file_num = RPToolUtil.getInstance().getAllFilesCount();
                List<RPFile> listfiles = RPToolUtil.getInstance().getFilesOrderByTime(total_file_num);
                return Observable.fromIterable(listfiles).subscribeOn(Schedulers.io()).map(new Function<RPFile, MediaBean>() {
                    @Override
                    public MediaBean apply(RPFile file) {
                        return convertFile(file);
                    }
                });
            }
        }).toList().toObservable().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // Each subscription calls initFileDataPool with the device database path and
                // CCGlobal.MAIN_DIR, the same arguments handleSearchResult uses.
                RPToolUtil.getInstance().initFileDataPool(DeviceHost.url("http://192.168.10.1:8082/tmp/data/.data/sqlite/sunxi.db"), CCGlobal.MAIN_DIR);
            }
        });
    }

    /**
     * Sends one 1828 command per bean, carrying the bean's device path as UTF-8 bytes, and emits
     * that same bean when its reply arrives. flatMap subscribes to all requests at once, so beans
     * can come back out of order. Once every request has completed, the file database info and
     * file list are refreshed; an error in any request ends the stream without that refresh.
     */
    @Override
    public Observable downloadFiles(List<MediaBean> fileList) {
        return Observable.fromIterable(fileList).flatMap(new Function<MediaBean, ObservableSource<MediaBean>>() {
            @Override
            public ObservableSource<MediaBean> apply(final MediaBean mediaBean) throws UnsupportedEncodingException {
                byte[] filePath = mediaBean.getFilePath().getBytes("UTF-8");
                IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1828,
                        RPIOCtrlDefs.AW_cdr_handle_file.combindContent(filePath), RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
                return xdvMsg.sendIOCtrlMsgToDevs(msg, 1829).map(new Function<IOCtrlReturnMsg, MediaBean>() {
                    @Override
                    public MediaBean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        return mediaBean;
                    }
                });
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() {
                RPToolUtil.getInstance().refreshFileDBInfo();
                RPToolUtil.getInstance().refreshFileList();
            }
        });
    }

    /**
     * Sends command 1605 with payload 1 and turns a non-zero reply value into an
     * IllegalArgumentException, so success is the single value true.
     */
    public Observable sendCdrSetCommand() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDevice().getSid()
                , 1605,RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1606).map(new Function<IOCtrlReturnMsg, Boolean>() {
            @Override
            public Boolean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                RPIOCtrlDefs.AW_cdr_cmd_resp resp = new RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.getData());
                if (resp.value != 0) {//返回值非0， 则失败
                    throw new IllegalArgumentException("设置失败");
                }
                return true;
            }
        });
    }

    /**
     * Builds the selectable values for one setting name from paramItems. Each item's list position
     * becomes the Params index string, paired with the subclass-resolved value and the localized
     * label; for example, items Off, On give ("0", resolved Off, localized off) and ("1", resolved
     * On, localized on). The list goes to storeParams before it is emitted, and syncSettings must
     * have filled paramItems for this name first.
     */
    @Override
    public Observable setParameter(final WorkMode mWorkMode, final String params) {
        return Observable.create(new ObservableOnSubscribe<List<Params>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Params>> emitter){
                List<String> paramsArray = paramItems.get(params);
                List<Params> paramsList = new ArrayList<>();
                for (int i = 0; i < paramsArray.size(); i++) {
                    String valueKey = paramsArray.get(i);
                    Object value = resolveParamValue(params, valueKey);
                    paramsList.add(new Params(String.valueOf(i), value, localizeParamValue(params, valueKey)));
                }
                storeParams(params,paramsList);
                LogUtil.logVerbose("paramsList " + paramsList.toString());
                emitter.onNext(paramsList);
                emitter.onComplete();
            }
        });
    }

    /**
     * Refreshes card capacity through querySdCardStatus, whose map stores free and total space on
     * the RPToolUtil device before this flatMap reads them. A missing card (total 0) fails with
     * ApiException 2011, and 900 or less free space fails with 2012, so 900 is refused while 901
     * passes. Video targets send 1634 with payload 0, other targets send 1632 with no payload, and
     * a non-zero reply value becomes ApiException -1.
     */
    @Override
    public Observable switchWorkMode(final WorkMode targetMode) {
        return querySdCardStatus().flatMap(new Function<Setting, ObservableSource<IOCtrlMessage>>() {
            @Override
            public ObservableSource<IOCtrlMessage> apply(Setting setting){
                //设备没有内存卡
                if (RPToolUtil.getInstance().getDevice().getSize_total() == 0) {
                    throw new ApiException(2011, "sdcard not exist");
                }
                long space_left = RPToolUtil.getInstance().getDevice().getSize_left();
                LogUtil.logVerboseWithTag("XdvPrptocol","可用空间 " + space_left);
                if (space_left <= 900) {
                    throw new ApiException(2012, "sdcard is full");
                }
                return Observable.just(targetMode.isVideo() ? new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1634,
                        RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize())
                        : new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1632, null, 0));

            }
        }).flatMap(new Function<IOCtrlMessage, ObservableSource<IOCtrlReturnMsg>>() {
            @Override
            public ObservableSource<IOCtrlReturnMsg> apply(IOCtrlMessage msg) {
                // The awaited reply type follows the same video check as the message built above:
                // 1635 for 1634 and 1633 for 1632.
                if (targetMode.isVideo()) {
                    return xdvMsg.sendIOCtrlMsgToDevs(msg, 1635);
                }
                return xdvMsg.sendIOCtrlMsgToDevs(msg, 1633);
            }
        }).map(new Function<IOCtrlReturnMsg, Boolean>() {
            @Override
            public Boolean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                RPIOCtrlDefs.AW_cdr_cmd_resp resp = new RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.getData());
                if (resp.value != 0) {// 0=成功
                    throw new ApiException(-1, "模式启动失败 value " + resp.value);
                }
                return true;
            }
        });
    }

    /**
     * Sends 1634 with payload 1, the same command switchWorkMode sends with payload 0 for video
     * targets, and fails with ApiException -1 on a non-zero reply; stopWorkMode simply returns
     * this.
     */
    @Override
    public Observable getWorkModeStatus(final WorkMode mWorkMode) {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1634,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1635)
                .map(new Function<IOCtrlReturnMsg, Boolean>() {
                    @Override
                    public Boolean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        RPIOCtrlDefs.AW_cdr_cmd_resp resp = new RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.getData());
                        if (resp.value != 0) {
                            throw new ApiException(-1, "停止模式失败");
                        }
                        return true;
                    }
                });
    }

    /**
     * Sends the same 1607 request as querySdCardStatus, caches free and total space on the device,
     * and emits free space divided by 1024 with GB appended; integer division makes 30720 give
     * 30GB and 1500 give 1GB.
     */
    @Override
    public Observable startWorkMode(final WorkMode mWorkMode) {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDevice().getSid(), 1607,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1608)
                .map(new Function<IOCtrlReturnMsg, String>() {
                    @Override
                    public String apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        RPIOCtrlDefs.AW_cdr_tf_capacity capacity = new RPIOCtrlDefs.AW_cdr_tf_capacity(ioCtrlReturnMsg.getData());
                        RPToolUtil.getInstance().getDevice().setSize_left(capacity.free_space);
                        RPToolUtil.getInstance().getDevice().setSize_total(capacity.capacity);
                        return String.valueOf(capacity.free_space / 1024) + "GB";
                    }
                });
    }

    @Override
    public Observable stopWorkMode(WorkMode workMode) {
        return getWorkModeStatus(workMode);
    }

    @Override
    public Observable setWorkModeValue(WorkMode mWorkMode, int modeValue) {
        return IDeviceProtocol.super.setWorkModeValue(mWorkMode,modeValue);
    }

    @Override
    public Observable getBatteryLevel() {
        return IDeviceProtocol.super.getBatteryLevel();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Stores the given context for getSettings and rebuilds modeMap from the device's mode numbers
     * to WorkMode values labelled with strings from that context. Integer.valueOf of a digit
     * string yields a boxed Integer key, which matches the boxed lookups in updateCurrentMode and
     * buildSetting.
     */
    @Override
    public boolean isConnected(Context context) {
        this.context = context;
       modeMap = new HashMap<>();
        modeMap.put(Integer.valueOf("4"), WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single)));
        modeMap.put(Integer.valueOf("6"), WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst)));
        modeMap.put(Integer.valueOf("7"), WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo)));
        modeMap.put(Integer.valueOf("5"), WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse)));
        modeMap.put(Integer.valueOf("0"), WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal)));
        modeMap.put(Integer.valueOf("2"), WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop)));
        modeMap.put(Integer.valueOf("1"), WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow)));
        modeMap.put(Integer.valueOf("3"), WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse)));
        return false;
    }

    /**
     * Sends the disconnect, tears down the RPToolUtil tool and the shared RxXdvMsg instance, then
     * drops appContext; initTool is called only in the constructor.
     */
    @Override
    public void disconnect() {
        LogUtil.logVerboseWithTag("XdvPrptocol","destory");
        RPToolUtil.getInstance().sendDisConnectDevice();
        RPToolUtil.getInstance().deinitTool();
        xdvMsg.destory();
        appContext = null;
    }

    /**
     * Reads the battery from the same 1636 status reply that getDeviceInfo uses; a battery of -1
     * or lower is reported as 255, so -1 gives 255 while 80 stays 80.
     */
    @Override
    public Observable getBatterySetting() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1636,null,0);
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1637).map(new Function<IOCtrlReturnMsg,Setting>(){
            @Override
            public Setting apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                RPIOCtrlDefs.AW_V5TP_NowModeStatusResp resp = new RPIOCtrlDefs.AW_V5TP_NowModeStatusResp(ioCtrlReturnMsg.getData());
                int battery = resp.battery;
                if (battery <= -1) {
                    battery = 255;
                }
                return new Setting(getString(R.string.set_battery_show),"ATTR_BATTERY",new Params("ATTR_BATTERY",battery,String.valueOf(battery)), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);

            }
        });
    }

    /**
     * Sends 1607 with payload 1 and returns a text Setting with the free space in GB. It also
     * caches free and total space on the RPToolUtil device, which switchWorkMode relies on.
     */
    public Observable querySdCardStatus() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDevice().getSid(), 1607,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1608)
                .map(new Function<IOCtrlReturnMsg, Setting>() {
                    @Override
                    public Setting apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        String ret = "";
                        RPIOCtrlDefs.AW_cdr_tf_capacity capacity = new RPIOCtrlDefs.AW_cdr_tf_capacity(ioCtrlReturnMsg.getData());
                        RPToolUtil.getInstance().getDevice().setSize_left(capacity.free_space);
                        RPToolUtil.getInstance().getDevice().setSize_total(capacity.capacity);
                        ret = String.valueOf(capacity.free_space / 1024) + "GB";
                       return new Setting(getString(R.string.set_sd_show),"ATTR_SDCARD_STATUS",new Params(ret),Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
                    }
                });
    }

    /**
     * Maps the on, off and unlimited spellings used by the device files to localized strings; any
     * other raw value is returned unchanged. Matching is exact and case-sensitive beyond the
     * listed variants, so OFF and Off match but oFF does not.
     */
    public String localizeParamValue(String key, String rawValue) {
        String value;
        switch (rawValue) {
            case "OFF":
            case "Off":
            case "Turn Off":
                value = getString(R.string.device_attr_params_off);
                break;
            case "ON":
            case "On":
            case "Turn On":
                value = getString(R.string.device_attr_params_on);
                break;
            case "Unlimited":
            case "unlimited":
                value = getString(R.string.device_attr_unlimit);
                break;
            default:
                value = rawValue;
        }
        return value;
    }

    /**
     * Sends 1808 with payload 1. A non-zero reply value fails with IllegalArgumentException, and a
     * zero value also ends in an error, ApiException 2013, so a successful reset reaches
     * subscribers only through onError with that code.
     */
    public Observable factoryReset() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDevice().getSid(), 1808,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1809)
                .map(new Function<IOCtrlReturnMsg, Boolean>() {
                    @Override
                    public Boolean apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        RPIOCtrlDefs.AW_cdr_cmd_resp resp = new RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.getData());
                        if (resp.value != 0) {
                            throw new IllegalArgumentException("设置失败");
                        }
                        throw new ApiException(2013,"恢复出厂设置需要断开连接");
                    }
                });
    }

    /**
     * Requests configuration data with payload 8 and unpacks the reply items as 8-byte
     * little-endian records: the short at offset 0 is a value and the short at offset 4 is the
     * slot it goes into. For record i = 2, the value is read from bytes 16 and 17 and the slot
     * from bytes 20 and 21. The array has count entries, and any slot no record names keeps 0.
     */
    public Observable getAllModeConfig() {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1619,
                RPIOCtrlDefs.AW_V5TP_GetModeCfgData_cmd.combindContent(8), RPIOCtrlDefs.AW_V5TP_GetModeCfgData_cmd.getTotalSize());

        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1620)
                .map(new Function<IOCtrlReturnMsg, int[]>() {

                    @Override
                    public int[] apply(IOCtrlReturnMsg msg) {
                        RPIOCtrlDefs.AW_V5TP_ModeCfgDataResp dataRsp = new RPIOCtrlDefs.AW_V5TP_ModeCfgDataResp(msg.getData());
                        int count = dataRsp.count;
                        int[] ret = new int[count];
                        for (int i = 0; i < count; i++) {
                            short mode = Packet.byteArrayToShort_Little(dataRsp.items, i * 8);
                            int pos = Packet.byteArrayToShort_Little(dataRsp.items, i * 8 + 4);
                            ret[pos] = mode;
                        }
                        Arrays.toString(ret);
                        return ret;
                    }
                });
    }

    /**
     * Searches modeMap linearly by identity. If no entry holds the mode the result is 0, which is
     * also NORMAL_VIDEO's key; if several entries match, the last one visited in HashMap order
     * wins.
     */
    public int getModeKey(WorkMode mWorkMode) {
        int key = 0;
        Iterator iterator = modeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry )iterator.next();
            if (next.getValue() == mWorkMode) {
                key = ((Integer) next.getKey()).intValue();
            }
        }
        return key;
    }

    /**
     * Uses the same unpacking as getAllModeConfig, but the payload is the given mode key and the
     * command pair is 1617 and 1618.
     */
    public Observable getModeConfig(int getModeKey) {
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(), 1617,
                RPIOCtrlDefs.AW_V5TP_GetModeCfgData_cmd.combindContent(getModeKey), RPIOCtrlDefs.AW_V5TP_GetModeCfgData_cmd.getTotalSize());
        return xdvMsg.sendIOCtrlMsgToDevs(msg, 1618)
                .map(new Function<IOCtrlReturnMsg, int[]>() {
                    @Override
                    public int[] apply(IOCtrlReturnMsg ioCtrlReturnMsg) {
                        RPIOCtrlDefs.AW_V5TP_ModeCfgDataResp dataRsp = new RPIOCtrlDefs.AW_V5TP_ModeCfgDataResp(ioCtrlReturnMsg.getData());
                        int count = dataRsp.count;
                        int[] ret = new int[count];
                        for (int i = 0; i < count; i++) {
                            short mode = Packet.byteArrayToShort_Little(dataRsp.items, i * 8);
                            int pos = Packet.byteArrayToShort_Little(dataRsp.items, i * 8 + 4);
                            ret[pos] = mode;
                        }
                        Arrays.toString(ret);
                        return ret;
                    }
                });
    }

    /**
     * Supplies the code stored in each enabled Setting that buildSetting returns.
     */
    public abstract int getParamCode(String key);

    /**
     * Supplies the icon for each enabled Setting that buildSetting returns.
     */
    public abstract int getIconRes(String key);

    /**
     * Fetches the setting-keys XML and parses it into paramOrder, falling back to the built-in
     * SettingKeys.settingKey text if parsing fails. For that result it then fetches the language
     * XML and parses it into paramItems. A language parse failure is rethrown and ends the stream,
     * and each parsed language file emits true. Everything runs on the io scheduler.
     */
    public final Observable syncSettings() {
        //根据标题建立所有参数的按位组值
        Observable obFormat = HttpMethods.getInstance().getXdvApi().getSettingKeys().doOnNext(new Consumer<String>() {
            @Override
            public void accept(String xmlString) throws IOException, ParserConfigurationException, SAXException {
                try {
                    parseXmlInto(xmlString, paramOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    parseXmlInto(SettingKeys.settingKey, paramOrder);
                }
            }
        });
        return obFormat.flatMap(new Function<String,ObservableSource<String>>(){
            @Override
            public ObservableSource<String> apply(String value) {
                //参数下标对应的参数
                return HttpMethods.getInstance().getXdvApi().getLanguageFile();
            }
        }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String xmlString) throws Exception {
                try {
                    // Every ampersand is escaped before parsing, so text such as A & B parses
                    // instead of failing and comes back as A & B.
                    xmlString = xmlString.replaceAll("&", "&amp;"); // 转义 & 以便解析 XML
                    parseXmlInto(xmlString, paramItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }).map(new Function<String,Boolean>(){
            @Override
            public Boolean apply(String s) {
                return true;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The connection flag is not read; any value leads straight to syncSettings.
     */
    public final ObservableSource syncAfterConnect(Boolean connected) {
        return syncSettings();
    }

    /**
     * Supplies the localized title for a setting name; buildSetting uses it for every result
     * except the empty Setting.
     */
    public abstract String getDisplayTitle(String key);

    /**
     * Resolves strings through the application instance rather than the context field, so it works
     * before setContext or isConnected has run.
     */
    public String getString(int id, Object... formatArgs) {
        return SportApplication.getInstance().getString(id, formatArgs);

    }

    /**
     * Converts a file-pool record into a MediaBean. Type 2 marks a video, whose thumbnail path
     * swaps the extension of the host URL for thm; other files get the prefix xdv-thumb- in front
     * of the full URL. A video's duration comes from a bean already stored under the same name and
     * time, or is 0 otherwise, which deleteFiles later fills in.
     */
    public final MediaBean convertFile(RPFile file) {
        System.currentTimeMillis();
        int fileType = file.getType();
        int fileDuration = 0;
        boolean video = false;
        if (fileType == 2) {
            video = true;
        }
        String fileName = file.getName();
        String fileDevPath = file.getPath_dev();
        String fileOriginPath = DeviceHost.url(file.getPath_origin());
        //缩略图
        String thumPath = fileOriginPath.substring(0, fileOriginPath.lastIndexOf(".") + 1).concat("thm");
        if (!video) {
            thumPath = "xdv-thumb-" + fileOriginPath;
        }
        String displayName = fileName;
        String type = FileUtils.getFileType(fileName);
        if (video) { // 是视频
            MediaBean initial = LocalDataBase.getInstance().getMediaInfoDAO().queryMediaByKey(fileName, file.getTime());
            if (initial != null) {
                fileDuration = initial.getDuration();
            }
        }
        MediaBean mediaBean = new MediaBean(displayName, fileDevPath, 0, thumPath, fileOriginPath, type, video);
        mediaBean.setPlaybackUrl(file.getSmall_resolution_path());
        mediaBean.setDate(file.getTime());
        mediaBean.setDuration(fileDuration);
        return mediaBean;
    }

    /**
     * Derives one Setting from the device's value array. The name's position in paramOrder for key
     * selects the array slot, and the number in that slot selects the item label in paramItems for
     * the name. For example, paramOrder[key] = [resolution, fps] with value fps gives position 1,
     * and paramsValue [2, 0] then picks item 0 of paramItems[fps]. A position of -1 or past the
     * array yields an empty Setting, and an item number of -1 or past the list yields a disabled
     * text Setting with empty Params.
     */
    public Setting buildSetting(String key, String value, int[] paramsValue) {
        int index = paramOrder.get(key).indexOf(value);
        if (index >= paramsValue.length || index == -1) {
            return new Setting();
        }
        ((WorkMode) modeMap.get(currentModeId)).getDisplayName();
        String localizedName = getDisplayTitle(value);
        int targetIndex = paramsValue[index];
        List<String> values = paramItems.get(value);
        if (targetIndex == -1 || targetIndex >= values.size()) {
            Setting setting = new Setting(localizedName, value, new Params(""), Setting.UI_TYPE_TEXT);
            setting.setEnabled(false);
            return setting;
        }

        // Enabled settings take their code, resolved value, label and icon from the subclass
        // hooks.
        int paramCode = getParamCode(value);
        String rawItem = values.get(targetIndex);
        String realValue = localizeParamValue(value, rawItem);
        Object paramValue = resolveParamValue(value, rawItem);
        Setting setting = new Setting(localizedName, value, new Params(String.valueOf(targetIndex),paramValue,realValue), paramCode);
        Arrays.toString(paramsValue);
        setting.setIconRes(getIconRes(value));
        setting.setEnabled(true);
        return setting;
    }

    /**
     * Receives the Params list that setParameter builds, before that list is emitted.
     */
    public abstract void storeParams(String paramName, List<Params> params);

    /**
     * Converts a raw item label into the value stored in Params; both setParameter and
     * buildSetting call it.
     */
    public abstract Object resolveParamValue(String paramName, String value);

    /**
     * Collects every string-array element anywhere under the root into target, keyed by its name
     * attribute, holding the trimmed text of its direct item children in document order. For
     * example, a string-array named fps with items " 30 " and 60 gives fps -> [30, 60]. A repeated
     * name replaces the earlier list, an array without item children maps to an empty list, and
     * entity-reference expansion is turned off on the factory.
     */
    public final void parseXmlInto(String xml, Map<String, List<String>> target) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        StringReader reader = new StringReader(xml);
        NodeList arrays = builder.parse(new InputSource(reader)).getDocumentElement().getElementsByTagName("string-array");
        for (int i = 0; i < arrays.getLength(); i++) {
            org.w3c.dom.Node arrayNode = arrays.item(i);
            String name = arrayNode.getAttributes().getNamedItem("name").getNodeValue();
            NodeList items = arrayNode.getChildNodes();
            List<String> values = new ArrayList();
            for (int j = 0; j < items.getLength(); j++) {
                org.w3c.dom.Node itemNode = items.item(j);
                if ("item".equals(itemNode.getNodeName())) {
                    values.add(itemNode.getTextContent().trim());
                }
            }
            target.put(name, values);
        }
        reader.close();
    }

    /**
     * 更新当前工作模式
     */
    public final WorkMode updateCurrentMode(IOCtrlReturnMsg msg) {
        // Decodes a status reply and stores its mode number in currentModeId and the matching
        // modeMap entry in currentMode; an unknown number sets currentMode to null.
        RPIOCtrlDefs.AW_V5TP_NowModeStatusResp resp = new RPIOCtrlDefs.AW_V5TP_NowModeStatusResp(msg.getData());
        currentModeId = resp.mode;
        currentMode = (WorkMode) modeMap.get(Integer.valueOf(resp.mode));
        LogUtil.logVerboseWithTag("XdvPrptocol","当前模式 mode :" + currentModeId + "  msg" + msg.toString() + "   工作模式:" + currentMode);
        return currentMode;
    }
}
