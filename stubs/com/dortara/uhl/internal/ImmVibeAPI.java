/*
 * Stand-in for the outside haptics package com.dortara.uhl.internal (served by no registry).
 * The API that ImmVibe implements, with exactly the methods it overrides; no device library is rebuilt.
 */
package com.dortara.uhl.internal;

import android.content.Context;

import com.dortara.uhl.TouchSenseVersion;

public interface ImmVibeAPI {

    int appendWaveformEffect(
            int hDevice,
            int hPlayingEffect,
            byte[] pImpl,
            int nSize,
            int nCount,
            int refreshRateMs,
            int samplePeriodMicroSec);

    void closeDevice(int hDevice);

    int createStreamingEffect(int hDevice);

    void deleteIVTFile(String pszIVTFile);

    void destroyStreamingEffect(int hDevice, int hPlayingEffect);

    byte[] getBuiltInEffects();

    boolean getDeviceCapabilityBool(int hDevice, int nCapability);

    int getDeviceCapabilityInt32(int hDevice, int nCapability);

    String getDeviceCapabilityString(int hDevice, int nCapability);

    int getDeviceCount();

    boolean getDevicePropertyBool(int hDevice, int nProperty);

    int getDevicePropertyInt32(int hDevice, int nProperty);

    String getDevicePropertyString(int hDevice, int nProperty);

    int getDeviceState(int hDevice);

    int getEffectState(int hDevice, int hPlayingEffect);

    TouchSenseVersion getTSVersion();

    int getUHLEffectDuration(int nEffectIx);

    void initialize(Context context);

    boolean isEmulator();

    void modifyPlayingInterpolatedEffectInterpolant(int hDevice, int hPlayingEffect, int nInterpolantStrength);

    void modifyPlayingMagSweepEffect(
            int hDevice,
            int hPlayingEffect,
            int nDirection,
            int nMagnitude,
            int nDuration,
            int nStyle,
            int nEnvelopeAttackTime,
            int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    void modifyPlayingPeriodicEffect(
            int hDevice,
            int hPlayingEffect,
            int nMagnitude,
            int nPeriod,
            int nDuration,
            int nStyle,
            int nWaveform,
            int nLocation,
            int nDirection,
            int nBaseStrength);

    int openCompositeDevice(int nDeviceClass);

    int openDevice(int nDeviceClass);

    void pausePlayingEffect(int hDevice, int hPlayingEffect);

    int playIVTEffect(int hDevice, byte[] pByteArray, int nEffectIx);

    int playIVTEffectRepeat(int hDevice, byte[] pByteArray, int nEffectIx, byte bRepeatCount);

    int playIVTInterpolatedEffect(int hDevice, byte[] pByteArray, int nEffectIx, int nInterpolantStrength);

    int playMagSweepEffect(
            int hDevice,
            int nDirection,
            int nMagnitude,
            int nDuration,
            int nStyle,
            int nEnvelopeAttackTime,
            int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    int playPeriodicEffect(
            int hDevice,
            int nMagnitude,
            int nPeriod,
            int nDuration,
            int nStyle,
            int nWaveform,
            int nEnvelopeAttackTime,
            int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    void playStreamingSample(int hDevice, int nPlayingEffectHandle, byte[] pSampleData, int nSampleLength);

    void playStreamingSampleWithOffset(
            int hDevice,
            int nPlayingEffectHandle,
            byte[] pSampleData,
            int nSampleLength,
            int nSampleDelay);

    int playUHLEffect(int hDevice, int nEffectIx);

    int playWaveformEffect(
            int hDevice,
            byte[] pImpl,
            int nSize,
            int nCount,
            int refreshRateMs,
            int samplePeriodMicroSec);

    void resumePausedEffect(int hDevice, int hPlayingEffect);

    void saveIVTFile(byte[] pByteArray, String pszIVTFile);

    void setDevicePropertyBool(int hDevice, int nProperty, boolean bValue);

    void setDevicePropertyInt32(int hDevice, int nProperty, int nValue);

    void setDevicePropertyString(int hDevice, int nProperty, String nValue);

    void stopAllPlayingEffects(int hDevice);

    void stopPlayingEffect(int hDevice, int hPlayingEffect);

    void terminate();
}
