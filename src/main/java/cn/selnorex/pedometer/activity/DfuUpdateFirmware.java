package cn.selnorex.pedometer.activity;

/** The update screen of the L38i bands. */
public class DfuUpdateFirmware extends UpdateFirmwareActivity {
}
