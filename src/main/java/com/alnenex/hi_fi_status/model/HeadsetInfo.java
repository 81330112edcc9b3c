/*
 * A mutable holder with no checks: HiFiStatusService.onHeadsetChanged copies state, name and
 * microphone out of it, and the tests fill just those three through the setters.
 */
package com.alnenex.hi_fi_status.model;

/**
 * The extras of one ACTION_HEADSET_PLUG broadcast: state (0 unplugged, 1 plugged), the headset
 * type name (h2w, h2w_aux, h2w_advanced), microphone (1 when present), address and port name.
 */
public class HeadsetInfo {

    /**
     * 0 until set, which is the unplugged value.
     */
    private int state;
    /**
     * Null until set, and the setter also accepts null; the service copies this value into its
     * mode unchanged.
     */
    private String name;
    private int microphone;
    private String address;
    private String portName;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMicrophone() {
        return microphone;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }
}
