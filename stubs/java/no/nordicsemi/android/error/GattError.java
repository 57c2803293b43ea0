/*
 * Stands in for GattError of Nordic's Android DFU library (Maven Central has only its AndroidX
 * builds, whose androidx dependencies it does not serve): names the error codes that the
 * DfuBaseService stand-in broadcasts.
 */
package no.nordicsemi.android.error;

import no.nordicsemi.android.dfu.DfuBaseService;

public class GattError {

    public static String parse(int error) {
        switch (error) {
            case DfuBaseService.ERROR_FILE_NOT_FOUND:
                return "DFU FILE NOT FOUND";
            case DfuBaseService.ERROR_FILE_EMPTY:
                return "DFU FILE EMPTY";
            case DfuBaseService.ERROR_DEVICE_NOT_FOUND:
                return "DFU DEVICE NOT FOUND";
            case DfuBaseService.ERROR_SERVICE_NOT_FOUND:
                return "DFU SERVICE NOT FOUND";
            case DfuBaseService.ERROR_DEVICE_DISCONNECTED:
                return "DFU DEVICE DISCONNECTED";
            default:
                return "UNKNOWN ERROR";
        }
    }
}
