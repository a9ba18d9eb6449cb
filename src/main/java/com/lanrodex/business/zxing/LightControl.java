/*
 * Switches the camera flash between torch mode and off, using the camera held by CameraManager's
 * singleton. Each call fetches that camera again and rewrites its flash mode. m_isOn records the
 * result of the last call that succeeded. Any exception is swallowed, which leaves the flag
 * unchanged.
 */
package com.lanrodex.business.zxing;

import android.hardware.Camera;

import com.lanrodex.business.zxing.camera.CameraManager;

public class LightControl {
    /** 闪光灯控制设备 */
    Camera m_Camera;
    /** 闪光灯开启状态：开 true；关 false  */
    boolean m_isOn = false;

    /**
     * Returns the flag as last set here, not a fresh reading from the camera hardware.
     */
    public boolean getIsOn() { return m_isOn; }

    /** 开启闪光灯 */
    public void turnOn() {
        try {
            // The camera is fetched again on every call, so the flash change goes to whatever
            // camera CameraManager currently returns.
            m_Camera = CameraManager.get().getCamera();
            Camera.Parameters mParameters = m_Camera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            m_Camera.setParameters(mParameters);
            // Set only after setParameters returns, so a failed call keeps the old flag.
            m_isOn = true;
        }
        catch (Exception ex) { }
    }

    /** 关闭闪光灯 */
    public void turnOff() {
        try {
            m_Camera = CameraManager.get().getCamera();
            Camera.Parameters mParameters = m_Camera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            m_Camera.setParameters(mParameters);
            m_isOn = false;
        }
        catch (Exception ex) { }
    }
}
