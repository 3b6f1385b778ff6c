package com.calvirio.sdk.ir;

import com.calvirio.sdk.ir.model.BrandResult;
import com.calvirio.sdk.ir.model.DeviceTypeResult;
import com.calvirio.sdk.ir.model.MatchRemoteControlResult;
import com.calvirio.sdk.ir.model.RemoteControl;

/**
 * Operations of the IR code cloud. The calls block, so they run on worker threads.
 */
public interface YkanIRInterface {
    /** Registers this device id; returns the reply's ret_code (or error), "" on failure. */
    String registerDevice();

    DeviceTypeResult getDeviceType();

    BrandResult getBrandsByType(int deviceType);

    MatchRemoteControlResult getRemoteMatched(int brandId, int deviceType, int matchedRomte, int matchedZip);

    RemoteControl getRemoteDetails(String rid, int matchedZip);

    /** Matches a learned code ("1,<duration>,...") against the brand's remotes. */
    MatchRemoteControlResult getFastMatched(int brandId, int deviceType, String tyRemote, int matchedZip);
}
