/*
 * Builds and reads the byte frames exchanged with the device over one GATT service: commands are
 * written to UUID_WRITE and replies arrive on UUID_NOTIFY once setNotify has enabled it. Outgoing
 * frames are assembled as hex strings, a two-byte command, two further header bytes and an
 * optional payload, then turned into bytes by hexToBytes and sent through the helper from
 * BleServiceManager. Replies are recognised by hex prefix, with A0 in place of the leading 00, and
 * fields are read at fixed offsets from byte 4. Times count seconds from local midnight of 1
 * January 2000, and the CRC routine serves writes to UUID_OTA.
 */
package com.zenvovio.ble.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * @类说明：蓝牙功能辅助类
 */
public class BleDataHelper {
    public static final UUID UUID_SERVICE = UUID.fromString("DE85BC31-3121-4A6E-96E9-D1DF241410F7");
    public static final UUID UUID_WRITE = UUID.fromString("DE85BC32-3121-4A6E-96E9-D1DF241410F7");
    public static final UUID UUID_NOTIFY = UUID.fromString("DE85BC33-3121-4A6E-96E9-D1DF241410F7");
    public static final UUID UUID_DESCRIPTOR_DEF = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_OTA = UUID.fromString("00001535-1212-EFDE-1523-785FEABCD123");

    /********
     * Ble
     *****************/
    public static boolean setNotify(BleHelper mBleHelper) {
        // Enables notifications on UUID_NOTIFY of the helper's current GATT connection through
        // descriptor UUID_DESCRIPTOR_DEF and returns the helper's result.
        return mBleHelper.setNotifyStatus(mBleHelper.getCurrentBluetoothGatt(), UUID_SERVICE, UUID_NOTIFY, UUID_DESCRIPTOR_DEF, true);
    }

    public static boolean write(BleHelper mBleHelper, byte[] data) {
        // Every send method funnels through here and returns the helper's boolean for the write to
        // UUID_WRITE.
        return mBleHelper.write(data, BleDataHelper.UUID_SERVICE, BleDataHelper.UUID_WRITE);
    }

    /**
     * app通过发送命令”00 13 00 00“获取电量信息
     */
    public static boolean sendBatteryCMD() {
        byte[] bytes = {0x00, 0x13, 0x00, 0x00};
        return write(BleServiceManager.getBleHelper(), bytes);
    }

    public static boolean isBatteryCMD(byte[] value) {
        return startWith("A0130001", value);
    }

    public static String parserBatteryCMD(byte[] value) {
        // Byte 4 is printed as a signed decimal, so 0x64 gives "100" while bytes of 0x80 and above
        // give negative text.
        return toTen(value[4]);
    }

    /**
     * app通过发送命令”00 21 00 04 xx xx xx xx“来同步时间
     */
    public static boolean sendTimeSyncCMD() {
        // The seconds are cast to int and written as uppercase hex; an offset of 0x2A3B4C5D gives
        // "002100042A3B4C5D", sent as 00 21 00 04 2A 3B 4C 5D, most significant byte first.
        String cmd = "0021" + "0004" + toHex((int) getOffset2000Second());
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }


    /**
     * 获取设备时间
     */

    public static boolean sendGetDeviceTimeCMD() {
        String cmd = "0017" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * 是否为时间同步的返回 A0210000
     */

    public static boolean isTimeSyncCMD(byte[] value) {
        return startWith("A0210000", value);
    }

    /**
     * @方法说明：2000年至今的秒数
     */
    private static long getOffset2000Second() {
        // The deprecated constructor counts years from 1900 and months from 0, so this is 1
        // January 2000 at midnight in the phone's local time zone, the same base
        // parserOffset2000Second uses.
        Date startD2000 = new Date(100, 0, 1, 0, 0, 0); // 2000-01-01
        Date nowDate = new Date(System.currentTimeMillis());
        long seconds = (nowDate.getTime() - startD2000.getTime()) / 1000;
        DebugLog.e("app time=" + seconds);
        return seconds;
    }


    /********
     * 请求计步数据块
     *****************/
    public static boolean sendStepNumberBlocksCMD() {
        byte[] cmd = {0x00, 0x51, 0x00, 0x00};
        return write(BleServiceManager.getBleHelper(), cmd);
    }

    /********
     * 清除计步数据块
     *****************/
    public static boolean sendStepNumberClearBlocksCMD(byte[] cmd) {
        // The caller's array is changed in place and sent back: byte 0 becomes 0x00 and byte 2
        // becomes 0x04, while the other bytes stay as received.
        cmd[0] = 0x00;
        cmd[2] = 0x04;
        return write(BleServiceManager.getBleHelper(), cmd);
    }

    /**
     * 是否为计步数据块总数的返回 A0510001
     */
    public static boolean isStepNumberBlocksCMD(byte[] value) {
        return startWith("A0510001", value);
    }


    /**
     * 解析步数块总数
     */
    public static String parserStepNumberBlocksCMD(byte[] value) {
        // The byte is widened to int, so 0x05 gives "05", the form
        // sendStepNumberBlocksSubscriptCMD takes, but 0x80 and above give eight digits such as
        // "FFFFFF80".
        return toHex(value[4]);
    }


    /**
     * 请求单个步数数据块 00510101xx
     *
     * @param blocksSubscriptHex
     * @return
     */
    public static boolean sendStepNumberBlocksSubscriptCMD(String blocksSubscriptHex) {
        // blocksSubscriptHex needs an even number of hex digits; "03" gives 00 51 01 01 03, while
        // an odd length loses its last digit in hexToBytes.
        String cmd = "0051" + "0101" + blocksSubscriptHex;
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * 返回正在请求单个步数数据块 A05101
     */
    public static boolean isStepNumberBlocksSubscriptCMD(byte[] value) {
        // Matches any reply whose first three bytes are A0 51 01, whatever follows.
        return startWith("A05101", value);
    }

    /**
     * 步数块操作完成后是否删除数据块
     */
    public static boolean ifStepNumberBlocksDoneWillDeleteCMD(byte[] value) {
        // Only a reply starting A0 51 03 is rewritten and written back, as in
        // sendStepNumberClearBlocksCMD; any other reply returns false with nothing sent.
        if (startWith("A05103", value)) {
            value[0] = 0x00;
            value[2] = 0x04;
            return write(BleServiceManager.getBleHelper(), value);
        }
        return false;
    }

    /**
     * 返回步数块操作完成后是否删除数据块指令
     */
    public static boolean isStepNumberBlocksSubscriptReturn(byte[] value) {
        return startWith("A05102", value);
    }

    /********
     * 请求心跳块
     *****************/
    public static boolean sendHeartRateNumberBlocksCMD() {
        String cmd = "0058" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * 解析心跳块总数
     */
    public static String parserHeartRateNumberBlocksCMD(byte[] value) {
        return toHex(value[4]);
    }

    /**
     * 请求单个心跳数据块
     */
    public static boolean sendHeartRateNumberBlocksSubscriptCMD(String blocksSubscriptHex) {

        String cmd = "0058" + "0101" + blocksSubscriptHex;
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }


    /********
     * 清除心跳数据块
     *****************/
    public static boolean sendHeartRateNumberClearBlocksCMD(byte[] cmd) {
        cmd[0] = 0x00;
        cmd[2] = 0x04;
        return write(BleServiceManager.getBleHelper(), cmd);
    }

    /********
     * 请求体温块
     *****************/
    public static boolean sendTemperatureNumberBlocksCMD() {
        // The block count, single-block and clear methods for this command follow the step-block
        // layout with 00 5A in place of 00 51.
        String cmd = "005A" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * 解析请求体温块
     */
    public static String parserTemperatureNumberBlocksCMD(byte[] value) {
        return toHex(value[4]);
    }

    /**
     * 请求单个体温数据块
     */
    public static boolean sendTemperatureNumberBlocksSubscriptCMD(String blocksSubscriptHex) {

        String cmd = "005A" + "0101" + blocksSubscriptHex;
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }


    /********
     * 清除温度数据块
     *****************/
    public static boolean sendTemperatureNumberClearBlocksCMD(byte[] cmd) {
        cmd[0] = 0x00;
        cmd[2] = 0x04;
        return write(BleServiceManager.getBleHelper(), cmd);
    }

    /**
     * 命令返回的时间2000 秒数转成Calendar时间
     */
    public static Calendar parserOffset2000Second(byte[] value) {
        // Reads bytes 4 to 7 most significant first; parserDeviceOffset2000Second joins the same
        // bytes in reverse order.
        byte[] inner = {value[4], value[5], value[6], value[7]};
        return parserOffset2000Second(bytesToHex(inner));
    }
    public static Calendar parserOffset2000Second(String hex){
        Date startD2000 = new Date(100, 0, 1, 0, 0, 0); // 2000-01-01
        // Parsing through BigInteger keeps eight hex digits non-negative, so "FFFFFFFF" becomes
        // 4294967295 seconds instead of -1.
        BigInteger bi = new BigInteger(hex, 16);
        long offsetSecond = Long.parseLong(bi.toString(10));
        // Adds the offset to the same local base as getOffset2000Second, so an offset produced
        // there maps back to the instant it was taken.
        long currentTime = startD2000.getTime() + (offsetSecond * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        DebugLog.e("ble time=" + cal.getTimeInMillis() / 1000);
        return cal;
    }




    public static Calendar parserDeviceOffset2000Second(byte[] value) {
        // Bytes 4 to 7 of 10 00 00 00 read here as 0x00000010, 16 seconds, whereas
        // parserOffset2000Second(byte[]) would read 268435456.
        byte[] inner = {value[7], value[6], value[5], value[4]};
        return parserOffset2000Second(bytesToHex(inner));
    }


    /**
     * app通过发送命令”00 55 00 00“获取计步信息
     */
    public static boolean sendStepCMD() {
        String cmd = "0055" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    public static void parserStepMaxCMD(byte[] value) {
        // Only logs the hex of bytes 4 to 7; the reply needs at least 8 bytes or indexing throws.
        byte[] inner = {value[4], value[5], value[6], value[7]};
        DebugLog.e("总步数:" + bytesToHex(inner));
    }

    public static void parserStepTimeMaxCMD(byte[] value) {
        // Needs at least 10 bytes; bytes 8 and 9 are logged as hex and nothing is returned.
        byte[] inner = {value[8], value[9]};
        DebugLog.e("总运动时间 :" + bytesToHex(inner));
    }

    /**
     * app通过发送命令”00 22 00 01 01“打开手机计步服务
     */
    public static boolean sendStepOpenCMD() {
        String cmd = "0022" + "0001" + "01";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 22 00 01 00“关闭手机计步服务
     */
    public static boolean sendStepCloseCMD() {
        String cmd = "0022" + "0001" + "00";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 23 00 01 01“打开心跳
     */
    public static boolean sendHeartRateOpenCMD() {
        String cmd = "0023" + "0001" + "01";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 23 00 01 00“关闭心跳
     */
    public static boolean sendHeartRateCloseCMD() {
        String cmd = "0023" + "0001" + "00";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 24 00 01 01“打开体温
     */
    public static boolean sendTemperatureOpenCMD() {
        String cmd = "0024" + "0001" + "01";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 24 00 01 00“关闭体温
     */
    public static boolean sendTemperatureCloseCMD() {
        String cmd = "0024" + "0001" + "00";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 56 00 01 01“实时测量打开心跳
     */
    public static boolean sendHeartRateOpenIsTimeCMD() {
        String cmd = "0056" + "0001" + "01";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 56 00 01 00“实时测量关闭心跳
     */
    public static boolean sendHeartRateCloseIsTimeCMD() {
        String cmd = "0056" + "0001" + "00";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 59 00 00“测量一次心率
     */
    public static boolean sendHeartRateIsTimeCMD() {
        String cmd = "0059" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 5c 00 01 01“连续测量打开心跳
     */
    public static boolean sendHeartRateContinueOpenIsTimeCMD() {
        // The lowercase "5c" works because hexToBytes decodes each digit through Byte.decode,
        // which accepts either case.
        String cmd = "005c" + "0001" + "01";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 5c 00 01 00“连续测量关闭心跳
     */
    public static boolean sendHeartRateContinueCloseIsTimeCMD() {
        String cmd = "005c" + "0001" + "00";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }

    /**
     * app通过发送命令”00 5b 00 00“测量一次温度
     */
    public static boolean sendTemperatureIsTimeCMD() {
        String cmd = "005b" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }



    /********
     * ota
     *****************/
    public static boolean sendIntoOtaCMD() {
        String cmd = "0011" + "0000";
        return write(BleServiceManager.getBleHelper(), hexToBytes(cmd));
    }


    /**
     * *****本地处理
     ***********/

    //本地校验
    public static byte toAuthCode(byte[] bytes) {
        // Sums the bytes with wraparound, so the result is the total modulo 256; {0x80, 0x90}
        // totals 0x110 and returns 0x10.
        byte ret = 0;
        for (byte b : bytes) {
            ret += b;
        }
        return ret;
    }

    //判断data1和data2是否相等
    public static boolean equals(byte[] data1, byte[] data2) {
        return Arrays.equals(data1, data2);
    }

    //判断inner的16进制字符串是否以resouseHex开头
    public static boolean startWith(String resouseHex, byte[] inner) {
        // Both sides are uppercase, so the prefix may be given in either case; a null or empty
        // array makes bytesToHex return null and this call throw NullPointerException.
        return bytesToHex(inner).startsWith(resouseHex.toUpperCase());
    }

    public static String toHex(int b) {
        return String.format("%02X", b);
    }

    //低字节转换成十进制数字
    public static String toTen(byte b) {
        return Integer.toString(b, 10);
    }

    public static int toHexInt(byte b) throws Exception {
        // Reads the byte's hex digits as a decimal number, so 0x12 returns 12, while 0x1A ("1a")
        // or any negative byte throws NumberFormatException.
        return Integer.parseInt(Integer.toHexString(b));
    }

    public static String toString(byte[] b) {
        return Arrays.toString(b);
    }

    /**
     * bytes转换成16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;
        // Null or empty input returns null rather than an empty string.
        if (bytes != null && bytes.length > 0) {

            StringBuilder hex = new StringBuilder(bytes.length);
            for (byte aByte : bytes) {
                hex.append(String.format("%02X", aByte));
            }
            result = hex.toString();
        }
        return result;
    }

    public static String bytesToHexGoodShow(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {

            StringBuilder hex = new StringBuilder(bytes.length);
            for (byte aByte : bytes) {
                hex.append(String.format("%02X", aByte));
                // A dash follows every byte including the last, so {0x01, 0xAB} gives "01-AB-".
                hex.append("-");
            }
            result = hex.toString();
        }
        return result;
    }

    /**
     * 字符串转化成为16进制字符串
     *
     * @param s
     * @return
     */
    public static String charToHex(String s) {
        char[] chars = s.toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        for (char c : chars) {
            // Digits are not padded, so "A\n" yields "41" + "a" = "41a" and the output cannot be
            // split back into characters.
            sb.append(Integer.toHexString(c));
        }
        return sb.toString();
    }


    /**
     * HexString2Bytes
     *
     * @param src
     * @return byte[]
     */
    // 16进制字符串转化成为byte数组
    public static byte[] hexToBytes(String src) {
        // Two characters make one byte and an odd trailing character is dropped; "0021" becomes
        // {0x00, 0x21}.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            int m = i * 2 + 1;
            int n = m + 1;
            ret[i] = uniteBytes(src.substring(i * 2, m), src.substring(m, n));
        }
        return ret;
    }

    /**
     * 将两个16进制字符合并成一个byte
     *
     * @param src0
     * @param src1
     * @return
     */
    private static byte uniteBytes(String src0, String src1) {
        // For "A" and "0", b0 becomes 0x0A shifted to 0xA0 and b1 is 0, giving 0xA0; a character
        // outside the hex digits makes Byte.decode throw NumberFormatException.
        byte b0 = Byte.decode("0x" + src0);
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + src1);
        return (byte) (b0 | b1);
    }

    /**************
     * CRC校验，用在蓝牙升级
     *****************************/
    public static boolean sendCRCToDevice(byte[] bufData) {
        // Only the two CRC bytes, low byte first, are written to UUID_OTA; the data they cover is
        // not sent here.
        byte[] pcrc = new byte[2];
        convertToCRC16(bufData, bufData.length, pcrc);
        return BleServiceManager.getBleHelper().write(pcrc, UUID_SERVICE, UUID_OTA);
    }

    public static String convertToCRC16(byte[] bufData, int buflen, byte[] pcrc) {
        // Reflected CRC-16 with start value 0xFFFF and polynomial 0xA001, the CRC-16/MODBUS
        // parameters; only the first buflen bytes count, and with buflen 0 the value stays 0xFFFF,
        // giving pcrc {0xFF, 0xFF} and "FFFF".
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < buflen; i++) {
            CRC ^= ((int) bufData[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {

                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else
                    CRC >>= 1;
            }
        }
        // pcrc gets the low byte first while the returned string shows the high byte first, so
        // pcrc {0x34, 0x12} goes with "1234".
        pcrc[0] = (byte) (CRC & 0xff);
        pcrc[1] = (byte) (CRC >> 8);

        //输出16进制数据
        return String.format("%04X", CRC);
    }
}
