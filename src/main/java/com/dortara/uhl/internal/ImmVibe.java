/*
 * Wraps a native haptic effect library behind a process-wide singleton. A static block loads the
 * device library, or the emulator library if that fails. init creates the sole instance, whose
 * constructor runs native initialization. Nearly every public method passes its arguments
 * unchanged to a private native method of matching name, with no checks in Java, so handles,
 * indices and return codes are defined by the native side. The methods with Java logic are
 * closeDevice, getTSVersion, the open overloads that take a model id and the built-in effect
 * players. getInstance returns null until init has run.
 */
package com.dortara.uhl.internal;

import android.content.Context;

import com.dortara.uhl.TouchSenseVersion;

/**
 * Final and only constructible through init, so at most one instance exists while the class stays
 * loaded; it has no instance fields, so all device and effect state lives in the native library.
 */
public final class ImmVibe implements ImmVibeAPI
{
    // Falls back to the emulator library when the device library is unavailable.
    static
    {
        // The library that loads binds the native methods declared below; if both calls fail, the
        // second UnsatisfiedLinkError is not caught, class initialization fails and later uses of
        // the class fail too.
        try {
            System.loadLibrary("CUHL");
        }
        catch (UnsatisfiedLinkError e) {
            System.loadLibrary("ImmEmulatorJ");
        }
    }

    /**
     * Tag used in debugging/tracing.
     */
    public static final String TAG = "com.dortara.uhl.internal.ImmVibe";

    private static final boolean DEBUG = false;

    /**
     * Written only inside init and read only inside getInstance, both while holding the
     * ImmVibe.class lock, which makes an instance created on one thread visible to the others.
     */
    private static ImmVibe sInstance = null;

    /**
     * Returns the singleton instance of this class or null if it doesn't exist (not initialized).
     *
     * @return the singleton instance
     *
     * @see #init(Context)
     */
    public static ImmVibe getInstance()
    {
        // Holding the same lock as init means a caller racing with init sees either null or the
        // fully constructed instance, never a partly built one.
        synchronized (ImmVibe.class)
        {
            if (sInstance == null) return null;
            return sInstance;
        }
    }

    /**
     * Initializes the singleton instance of the class if it doesn't exist yet.
     *
     * @param context  the context handed to the native library
     *
     * @see #getInstance()
     */
    public static ImmVibe init(Context context)
    {
        synchronized (ImmVibe.class)
        {
            // Only the first call's context reaches the native library; later calls ignore their
            // argument and return the existing instance. Native initialization runs in the
            // constructor while the lock is held, so concurrent callers of init or getInstance
            // wait until it finishes.
            if (sInstance == null)
                sInstance = new ImmVibe(context);
            return sInstance;
        }
    }

    /**
     * Private, so init is the only way in; it calls initialize, which hands the context to the
     * native Initialize2 before the instance is stored in sInstance.
     */
    private ImmVibe(Context context)
    {
        initialize(context);
    }

    @Override
    public int appendWaveformEffect(
        int hDevice,
        int hPlayingEffect,
        byte[] pImpl,
        int nSize,
        int nCount,
        int refreshRateMs,
        int samplePeriodMicroSec)
    {
        // The byte array, size and count are not checked against each other in Java; any
        // validation happens on the native side.
        return AppendWaveformEffect(hDevice, hPlayingEffect,
                pImpl, nSize, nCount, refreshRateMs, samplePeriodMicroSec);
    }

    @Override
    public void closeDevice(int hDevice)
    {
        // A handle of -1 is skipped without a native call; any other value, including one already
        // closed, goes to CloseDevice2.
        if (hDevice != -1)
            CloseDevice2(hDevice);
    }

    /**
     * Each private native method must keep matching the native library's exports; renaming one or
     * changing its parameters breaks that link.
     */
    private native void CloseDevice2(int hDevice);

    @Override
    public int createStreamingEffect(int hDevice)
    {
        // Returns whatever int the native side produces; this layer neither checks nor records it.
        return CreateStreamingEffect(hDevice);
    }

    @Override
    public void deleteIVTFile(String pszIVTFile)
    {
        DeleteIVTFile(pszIVTFile);
    }

    private native void DeleteIVTFile(String pszIVTFile);

    @Override
    public void destroyStreamingEffect(int hDevice, int hPlayingEffect)
    {
        DestroyStreamingEffect(hDevice, hPlayingEffect);
    }

    @Override
    public byte[] getBuiltInEffects()
    {
        // playBuiltInEffect and playBuiltInEffectRepeat call the native GetBuiltInEffects again on
        // each play rather than using a cached copy of this data.
        return GetBuiltInEffects();
    }

    private native byte[] GetBuiltInEffects();

    @Override
    public boolean getDeviceCapabilityBool(int hDevice, int nCapability)
    {
        return GetDeviceCapabilityBool(hDevice, nCapability);
    }

    @Override
    public int getDeviceCapabilityInt32(int hDevice, int nCapability)
    {
        return GetDeviceCapabilityInt32(hDevice, nCapability);
    }

    @Override
    public String getDeviceCapabilityString(int hDevice, int nCapability)
    {
        return GetDeviceCapabilityString(hDevice, nCapability);
    }

    @Override
    public int getDeviceCount()
    {
        return GetDeviceCount();
    }

    public int getDeviceKernelParameter(int hDevice, int nMemberList)
    {
        return GetDeviceKernelParameter(hDevice, nMemberList);
    }

    @Override
    public boolean getDevicePropertyBool(int hDevice, int nProperty)
    {
        return GetDevicePropertyBool(hDevice, nProperty);
    }

    @Override
    public int getDevicePropertyInt32(int hDevice, int nProperty)
    {
        return GetDevicePropertyInt32(hDevice, nProperty);
    }

    @Override
    public String getDevicePropertyString(int hDevice, int nProperty)
    {
        return GetDevicePropertyString(hDevice, nProperty);
    }

    @Override
    public int getDeviceState(int hDevice)
    {
        return GetDeviceState(hDevice);
    }

    @Override
    public int getEffectState(int hDevice, int hPlayingEffect)
    {
        return GetEffectState(hDevice, hPlayingEffect);
    }

    @Override
    public TouchSenseVersion getTSVersion()
    {
        TouchSenseVersion result;

        // Codes not listed, including values between 0x14 and 0x21 such as 0x20, fall to the
        // default and yield UNKNOWN, so the result is never null; for example a native result of
        // 34 is 0x22 and gives THREE_FOUR.
        switch (GetTSVersion())
        {
            case 0x14 :
                result = TouchSenseVersion.TWO_ZERO;

                break;

            case 0x21 :
                result = TouchSenseVersion.THREE_THREE;

                break;

            case 0x22 :
                result = TouchSenseVersion.THREE_FOUR;

                break;

            case 0x23 :
                result = TouchSenseVersion.THREE_FIVE;

                break;

            default :
                result = TouchSenseVersion.UNKNOWN;

                break;
        }

        return result;
    }

    private native int GetTSVersion();

    @Override
    public int getUHLEffectDuration(int nEffectIx)
    {
        return GetUHLEffectDuration(nEffectIx);
    }

    /**
     * Initializes the native library using the given context.
     *
     * @see #terminate()
     */
    @Override
    public void initialize(Context context)
    {
        // The constructor has already made this call once; the method stays public, and the Java
        // side does nothing to stop a second call on an existing instance.
        Initialize2(context);
    }

    private native void Initialize2(Context context);

    @Override
    public boolean isEmulator()
    {
        // Reports what the loaded native library says, which can be the emulator library when the
        // static block fell back to it.
        return IsEmulator();
    }

    private native boolean IsEmulator();

    @Override
    public void modifyPlayingInterpolatedEffectInterpolant(
        int hDevice,
        int hPlayingEffect,
        int nInterpolantStrength)
    {
        ModifyPlayingInterpolatedEffectInterpolant(hDevice, hPlayingEffect, nInterpolantStrength);
    }

    @Override
    public void modifyPlayingMagSweepEffect(
        int hDevice,
        int hPlayingEffect,
        int nDirection,
        int nMagnitude,
        int nDuration,
        int nStyle,
        int nEnvelopeAttackTime,
        int nEnvelopeAttackLevel,
        int nEnvelopeFadeTime)
    {
        ModifyPlayingMagSweepEffect(hDevice, hPlayingEffect, nDirection, nMagnitude, nDuration, nStyle,
                nEnvelopeAttackTime, nEnvelopeAttackLevel, nEnvelopeFadeTime);
    }

    @Override
    public void modifyPlayingPeriodicEffect(
        int hDevice,
        int hPlayingEffect,
        int nMagnitude,
        int nPeriod,
        int nDuration,
        int nStyle,
        int nWaveform,
        int nLocation,
        int nDirection, 
        int nBaseStrength)
    {
        // Arguments go to the native method by position, so the wrapper's nLocation, nDirection
        // and nBaseStrength fill the native parameters named nEnvelopeAttackTime,
        // nEnvelopeAttackLevel and nEnvelopeFadeTime.
        ModifyPlayingPeriodicEffect(hDevice, hPlayingEffect, nMagnitude, nPeriod,
                nDuration, nStyle, nWaveform, nLocation, nDirection, nBaseStrength);
    }

    @Override
    public int openCompositeDevice(int nDeviceClass)
    {
        // Unlike the three-argument overload, this one sets no model id and never closes the
        // handle itself.
        return OpenCompositeDevice2(null, nDeviceClass);
    }

    public int openCompositeDevice(int[] deviceClasses, int nDeviceClass, String modelId)
    {
        // The handle is used as returned, without a check for -1 or any other failure value,
        // before the model id is written to it.
        int retval = OpenCompositeDevice2(deviceClasses, nDeviceClass);

        // A null or empty model id skips the property write, and the new handle is returned as is.
        if (modelId != null && !modelId.equals(""))
        {
            try
            {
                // property 0 receives the model id
                setDevicePropertyString(retval, 0, modelId);
            }
            catch (Exception e)
            {
                // Closes through CloseDevice2 directly rather than closeDevice, so the -1 guard
                // does not apply here; the handle is never returned to the caller.
                CloseDevice2(retval);

                // Any exception from the property write, checked or unchecked, is rethrown as a
                // RuntimeException that carries only its message, so the original exception type
                // and stack trace are not kept.
                throw new RuntimeException(e.getMessage());
            }
        }

        return retval;
    }

    private native int OpenCompositeDevice2(int[] nDeviceStates, int nDevList);

    @Override
    public int openDevice(int nDeviceClass)
    {
        return OpenDevice2(nDeviceClass);
    }

    public int openDevice(int nDeviceClass, String modelId)
    {
        // Follows the same sequence as the composite overload: open, optionally write the model
        // id, and on failure close the new handle and rethrow with only the message.
        int retval = OpenDevice2(nDeviceClass);

        if (modelId != null && !modelId.equals(""))
        {
            try
            {
                // property 0 receives the model id
                setDevicePropertyString(retval, 0, modelId);
            }
            catch (Exception e)
            {
                CloseDevice2(retval);

                throw new RuntimeException(e.getMessage());
            }
        }

        return retval;
    }

    private native int OpenDevice2(int nDeviceClass);

    @Override
    public void pausePlayingEffect(int hDevice, int hPlayingEffect)
    {
        PausePlayingEffect(hDevice, hPlayingEffect);
    }

    /**
     * Plays a built-in effect.
     *
     * @see #getBuiltInEffects()
     */
    public int playBuiltInEffect(int hDevice, int nEffectIx)
    {
        // Fetches the built-in effect data from native code on every call and plays index
        // nEffectIx from it through the same native path as playIVTEffect.
        return PlayIVTEffect(hDevice, GetBuiltInEffects(), nEffectIx);
    }

    /**
     * Plays a built-in effect repeatedly.
     *
     * @see #getBuiltInEffects()
     */
    public int playBuiltInEffectRepeat(int hDevice, int nEffectIx, byte bRepeatCount)
    {
        // Same as playBuiltInEffect with a repeat count; as a Java byte the count ranges from -128
        // to 127, so larger values must be narrowed by the caller before the call.
        return PlayIVTEffectRepeat(hDevice, GetBuiltInEffects(), nEffectIx, bRepeatCount);
    }

    @Override
    public int playIVTEffect(int hDevice, byte[] pByteArray, int nEffectIx)
    {
        return PlayIVTEffect(hDevice, pByteArray, nEffectIx);
    }

    @Override
    public int playIVTEffectRepeat(
        int hDevice,
        byte[] pByteArray,
        int nEffectIx,
        byte bRepeatCount)
    {
        return PlayIVTEffectRepeat(hDevice, pByteArray, nEffectIx, bRepeatCount);
    }

    @Override
    public int playIVTInterpolatedEffect(
        int hDevice,
        byte[] pByteArray,
        int nEffectIx,
        int nInterpolantStrength)
    {
        return PlayIVTInterpolatedEffect(hDevice, pByteArray, nEffectIx, nInterpolantStrength);
    }

    @Override
    public int playMagSweepEffect(
        int hDevice,
        int nDirection,
        int nMagnitude,
        int nDuration,
        int nStyle,
        int nEnvelopeAttackTime,
        int nEnvelopeAttackLevel,
        int nEnvelopeFadeTime)
    {
        return PlayMagSweepEffect(hDevice, nDirection, nMagnitude, nDuration, nStyle,
                nEnvelopeAttackTime, nEnvelopeAttackLevel, nEnvelopeFadeTime);
    }

    @Override
    public int playPeriodicEffect(
        int hDevice,
        int nMagnitude,
        int nPeriod,
        int nDuration,
        int nStyle,
        int nWaveform,
        int nEnvelopeAttackTime,
        int nEnvelopeAttackLevel,
        int nEnvelopeFadeTime)
    {
        return PlayPeriodicEffect(hDevice, nMagnitude, nPeriod, nDuration, nStyle,
                nWaveform, nEnvelopeAttackTime, nEnvelopeAttackLevel, nEnvelopeFadeTime);
    }

    @Override
    public void playStreamingSample(
        int hDevice,
        int nPlayingEffectHandle,
        byte[] pSampleData,
        int nSampleLength)
    {
        PlayStreamingSample(hDevice, nPlayingEffectHandle, pSampleData, nSampleLength);
    }

    @Override
    public void playStreamingSampleWithOffset(
        int hDevice,
        int nPlayingEffectHandle,
        byte[] pSampleData,
        int nSampleLength,
        int nSampleDelay)
    {
        PlayStreamingSampleWithOffset(hDevice, nPlayingEffectHandle, pSampleData,
                nSampleLength, nSampleDelay);
    }

    /**
     * Plays a UHL effect.
     */
    @Override
    public int playUHLEffect(int hDevice, int nEffectIx)
    {
        return PlayUHLEffect(hDevice, nEffectIx);
    }

    @Override
    public int playWaveformEffect(
        int hDevice,
        byte[] pImpl,
        int nSize,
        int nCount,
        int refreshRateMs,
        int samplePeriodMicroSec)
    {
        return PlayWaveformEffect(hDevice, pImpl, nSize, nCount, refreshRateMs,
                samplePeriodMicroSec);
    }

    @Override
    public void resumePausedEffect(int hDevice, int hPlayingEffect)
    {
        ResumePausedEffect(hDevice, hPlayingEffect);
    }

    @Override
    public void saveIVTFile(byte[] pByteArray, String pszIVTFile)
    {
        SaveIVTFile(pByteArray, pszIVTFile);
    }

    private native void SaveIVTFile(byte[] pByteArray, String pszIVTFile);

    public int setDeviceKernelParameter(int hDevice, int dwMemberList, int nValue)
    {
        return SetDeviceKernelParameter(hDevice, dwMemberList, nValue);
    }

    @Override
    public void setDevicePropertyBool(int hDevice, int nProperty, boolean bValue)
    {
        SetDevicePropertyBool(hDevice, nProperty, bValue);
    }

    @Override
    public void setDevicePropertyInt32(
        int hDevice,
        int nProperty,
        int nValue)
    {
        SetDevicePropertyInt32(hDevice, nProperty, nValue);
    }

    @Override
    public void setDevicePropertyString(int hDevice, int nProperty, String nValue)
    {
        SetDevicePropertyString(hDevice, nProperty, nValue);
    }

    @Override
    public void stopAllPlayingEffects(int hDevice)
    {
        StopAllPlayingEffects(hDevice);
    }

    @Override
    public void stopPlayingEffect(int hDevice, int hPlayingEffect)
    {
        StopPlayingEffect(hDevice, hPlayingEffect);
    }

    @Override
    public void terminate()
    {
        // Does not clear sInstance, so getInstance keeps returning the same object afterwards, and
        // init neither constructs a new one nor runs initialize again.
        Terminate2();
    }

    private native void Terminate2();

    private native int AppendWaveformEffect(
            int hDevice,
            int hPlayingEffect,
            byte[] pImpl,
            int nSize,
            int nCount,
            int refreshRateMs,
            int samplePeriodMicroSec);

    private native int CreateStreamingEffect(int hDevice);

    private native void DestroyStreamingEffect(int hDevice, int hPlayingEffect);

    private native boolean GetDeviceCapabilityBool(int hDevice, int nCapability);

    private native int GetDeviceCapabilityInt32(int hDevice, int nCapability);

    private native String GetDeviceCapabilityString(int hDevice, int nCapability);

    private native int GetDeviceCount();

    private native int GetDeviceKernelParameter(int hDevice, int nMemberList);

    private native boolean GetDevicePropertyBool(int hDevice, int nProperty);

    private native int GetDevicePropertyInt32(int hDevice, int nProperty);

    private native String GetDevicePropertyString(int hDevice, int nProperty);

    private native int GetDeviceState(int hDevice);

    private native int GetEffectState(int hDevice, int hPlayingEffect);

    private native int GetUHLEffectDuration(int nEffectIx);

    private native void ModifyPlayingInterpolatedEffectInterpolant(
            int hDevice,
            int hPlayingEffect,
            int nInterpolantStrength);

    private native void ModifyPlayingMagSweepEffect(
            int hDevice,
            int hPlayingEffect,
            int nDirection,
            int nMagnitude,
            int nDuration,
            int nStyle,
            int nEnvelopeAttackTime,
            int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    private native void ModifyPlayingPeriodicEffect(
            int hDevice,
            int hPlayingEffect,
            int nMagnitude, 
            int nPeriod,
            int nDuration,
            int nStyle,
            int nWaveform,
            int nEnvelopeAttackTime,
            int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    private native void PausePlayingEffect(int hDevice, int hPlayingEffect);

    /**
     * Serves both playIVTEffect and playBuiltInEffect, which differ only in where the byte array
     * comes from.
     */
    private native int PlayIVTEffect(
        int hDevice,
        byte[] pByteArray,
        int nEffectIx);

    private native int PlayIVTEffectRepeat(
        int hDevice,
        byte[] pByteArray,
        int nEffectIx,
        byte bRepeatCount);

    private native int PlayIVTInterpolatedEffect(
        int hDevice,
        byte[] pByteArray,
        int nEffectIx,
        int nInterpolantStrength);

    /**
     * Plays an effect with the specified magnitude sweep curve.
     */
    private native int PlayMagSweepEffect(int hDevice, int nDirection, int nMagnitude,
            int nDuration, int nStyle, int nEnvelopeAttackTime, int nEnvelopeAttackLevel,
            int nEnvelopeFadeTime);

    /**
     * Plays an effect with the specified magnitude style and period.
     */
    private native int PlayPeriodicEffect(
        int hDevice,
        int nMagnitude,
        int nPeriod,
        int nDuration,
        int nStyle,
        int nWaveform,
        int nEnvelopeAttackTime,
        int nEnvelopeAttackLevel,
        int nEnvelopeFadeTime);

    private native int PlayUHLEffect(int hDevice, int nEffectIx);

    /**
     * Plays a waveform effect from the given impulse array.
     */
    private native int PlayWaveformEffect(
        int hDevice,
        byte[] pImpl,
        int nSize,
        int nCount,
        int refreshRateMs,
        int samplePeriodMicroSec);

    private native void PlayStreamingSample(
        int hDevice,
        int nPlayingEffectHandle,
        byte[] pSampleData,
        int nSampleLength);

    private native void PlayStreamingSampleWithOffset(
        int hDevice,
        int nPlayingEffectHandle,
        byte[] pSampleData,
        int nSampleLength,
        int nSampleDelay);

    private native void ResumePausedEffect(int hDevice, int hPlayingEffect);

    private native int SetDeviceKernelParameter(
            int hDevice,
            int dwMemberList,
            int nValue);

    private native void SetDevicePropertyBool(int hDevice, int nProperty, boolean bValue);

    private native void SetDevicePropertyInt32(int hDevice, int nProperty, int nValue);

    /**
     * Reached through setDevicePropertyString, including from both open overloads that take a
     * model id, where a failure here closes the newly opened handle.
     */
    private native void SetDevicePropertyString(int hDevice, int nProperty, String nValue);

    /**
     * Takes only the device handle, unlike StopPlayingEffect below, which also takes a playing
     * effect handle.
     */
    private native void StopAllPlayingEffects(int hDevice);

    private native void StopPlayingEffect(int hDevice, int hPlayingEffect);
}
