/*
 * Reads a set of device settings (control mode, setpoints, heating, cooling, fan and
 * external-temperature options) from an ApplicationService into package-private fields, then packs
 * them into a 68-entry int table. init must run first: it keeps the service, reads each property
 * with a built-in fallback, and ends by calling generateConfig, which fills config from index 0
 * onward. The table mixes bit-packed option bytes, where most 1-based choices are stored as value
 * minus one, with plain numbers and setpoints scaled by 100. setTemperatureUnit later writes one
 * setting back through the kept service, and release drops that reference.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.rtc2.RTCApplication;

/**
 * Holds one copy of the loaded settings together with the table derived from them.
 */
public class Config {

    /**
     * Each field mirrors a property read in init; many byte settings are 1-based choices that
     * generateConfig stores as value minus one, so a value of 0 would give -1 and set every bit of
     * the packed int.
     */
    boolean substation;
    byte cntrl_mode;
    byte toggle_heat_cool;
    byte cntrl_outputs;
    byte cntrl_outputs_add;
    byte enable_manual_settings;
    byte base_setp_mode;
    byte temp_dsp_sen;
    byte temp_dsp_adj;
    byte temp_unit;
    byte dsp_mode;
    byte op_mode_shift;
    byte mode_reset;
    byte heat_cool_reset;
    byte msm_temp;
    byte fan_stages;
    byte fan_level_format;
    byte fan_level_output;
    byte fan_man_mode;
    boolean fan_send_auto_off;
    boolean fan_man_frost;
    boolean fan_stage_eval;
    int cur_temp_wd;
    byte fault_mode;
    int fault_value;
    boolean setp_crt;
    byte ext_offset;
    byte ext_temp_min;
    byte ext_offset_entry;
    byte ext_temp_max;
    byte ext_offset_exit;
    boolean shade;
    byte shade_value;
    boolean enhanched_func;
    byte send_setp;
    int setp_cyl_time;
    byte base_setp_distribution;
    byte base_setp_dependent;
    byte base_setp_select;
    byte base_setp_heat;
    byte dec_heat_standby;
    byte dec_heat_eco;
    byte setp_frost;
    byte dist_heat_cool2;
    byte base_setp_cool;
    byte inc_cool_standby;
    byte inc_cool_eco;
    byte setp_heat;
    byte setp_heat_standby;
    byte setp_heat_eco;
    byte setp_cool_standby;
    byte setp_cool_eco;
    byte dist_heat_cool;
    byte min_dead_zone;
    byte setp_range;
    boolean setp_bhv;
    byte reset_on_mode;
    byte reset_on_object;
    byte heat_cntrl_type;
    byte heat_cntrl_mode;
    boolean heat_status;
    byte heat_pi_diff_sending;
    byte heat_hyst;
    int heat_pamount;
    int heat_ivalue_time;
    byte heat_pwm_cycl;
    byte heat_val_cycl;
    int heat_val_max;
    int heat_val_min;
    byte heat_send_zero;
    int heat_fan_thres1;
    int heat_fan_thres2;
    int heat_fan_thres3;
    int heat_fan_thres4;
    int heat_fan_thres5;
    byte heat_fan_man_off;
    byte heat_fan_eco_limit;
    int heat_fan_timeout;
    boolean add_heat;
    byte add_heat_type;
    byte add_heat_mode;
    int add_heat_setp;
    int add_heat_hyst;
    byte add_heat_cycl;
    byte cool_cntrl_type;
    byte cool_cntrl_mode;
    boolean cool_status;
    byte cool_pi_diff_sending;
    byte cool_hyst;
    int cool_pamount;
    int cool_ivalue_time;
    byte cool_pwm_cycl;
    byte cool_val_cycl;
    int cool_val_max;
    int cool_val_min;
    byte cool_send_zero;
    int cool_fan_thres1;
    int cool_fan_thres2;
    int cool_fan_thres3;
    int cool_fan_thres4;
    int cool_fan_thres5;
    byte cool_fan_man_off;
    byte cool_fan_eco_limit;
    int cool_fan_timeout;
    boolean dew;
    boolean conclt;
    byte dew_conclt_bhv;
    boolean add_cool;
    byte add_cool_type;
    byte add_cool_mode;
    int add_cool_setp;
    int add_cool_hyst;
    byte add_cool_cycl;

    /**
     * Sized to exactly the 68 writes generateConfig makes; adding a write without growing the
     * array throws ArrayIndexOutOfBoundsException.
     */
    int[] config = new int[68];
    /**
     * Not read from the service; both stay 16 and are packed as 15 into one nibble each of entry
     * 10.
     */
    byte setp_max = 16;
    byte setp_min = 16;

    /**
     * Set by init and used by setTemperatureUnit; release sets it to null, after which
     * setTemperatureUnit throws NullPointerException.
     */
    ApplicationService service;

    /**
     * The table is built only after every field is read, so generateConfig must stay last.
     */
    void init(ApplicationService service) {

        // Kept so that setTemperatureUnit can save a property later; each getter call below passes
        // a property key and a fallback value.
        this.service = service;

        substation = service
                .getBoolean("SUBSTATION", false);
        cntrl_mode = service.getByte("CNTRL_MODE",
                (byte) 1);
        toggle_heat_cool = service.getByte(
                "TOGGLE_HEAT_COOL", (byte) 1);

        cntrl_outputs = service.getByte(
                "CNTRL_OUTPUTS", (byte) 2);
        cntrl_outputs_add = service.getByte(
                "CNTRL_OUTPUTS_ADD", (byte) 2);

        enable_manual_settings = service.getByte(
                "ENABLE_MANUAL_SETTINGS", (byte) 1);

        base_setp_mode = service.getByte(
                "BASE_SETP_MODE", (byte) 1);

        temp_dsp_sen = service.getByte(
                "TEMP_DSP_SEN", (byte) 1);
        temp_dsp_adj = service.getByte(
                "TEMP_DSP_ADJ", (byte) 1);
        temp_unit = service.getByte("TEMP_UNIT",
                (byte) 1);

        dsp_mode = service.getByte("DSP_MODE",
                (byte) 2);
        op_mode_shift = service.getByte(
                "OP_MODE_SHIFT", (byte) 2);
        mode_reset = service.getByte("MODE_RESET",
                (byte) 1);
        heat_cool_reset = service.getByte(
                "HEAT_COOL_RESET", (byte) 1);
        msm_temp = service.getByte("MSM_TEMP",
                (byte) 1);

        fan_stages = service.getByte("FAN_STAGES",
                (byte) 4);
        fan_level_format = service.getByte(
                "FAN_LEVEL_FORMAT", (byte) 1);
        fan_level_output = service.getByte(
                "FAN_LEVEL_OUTPUT", (byte) 2);
        fan_man_mode = service.getByte(
                "FAN_MAN_MODE", (byte) 1);
        fan_send_auto_off = service.getBoolean(
                "FAN_SEND_AUTO_OFF", true);
        fan_man_frost = service.getBoolean(
                "FAN_MAN_FROST", false);
        fan_stage_eval = service.getBoolean(
                "FAN_STAGE_EVAL", false);

        cur_temp_wd = service.getInt("CUR_TEMP_WD",
                50);
        fault_mode = service.getByte("FAULT_MODE",
                (byte) 2);
        fault_value = service.getInt("FAULT_VALUE",
                50);

        setp_crt = service.getBoolean("SETP_CRT",
                false);
        ext_offset = service.getByte("EXT_OFFSET",
                (byte) 0);
        ext_temp_min = service.getByte("EXT_TEMP_MIN",
                (byte) 21);
        ext_offset_entry = service.getByte(
                "EXT_OFFSET_ENTRY", (byte) 0);
        ext_temp_max = service.getByte("EXT_TEMP_MAX",
                (byte) 32);
        ext_offset_exit = service.getByte(
                "EXT_OFFSET_EXIT", (byte) 60);
        shade = service.getBoolean("SHADE", false);
        shade_value = service.getByte("SHADE_VALUE",
                (byte) 30);

        enhanched_func = service.getBoolean(
                "ENHANCED_FUNC", false);
        send_setp = service.getByte("SEND_SETP",
                (byte) 2);
        setp_cyl_time = service.getInt(
                "SETP_CYL_TIME", 5);

        /*
         * BASE_SETP_DISTRIBUTION available only with CNTRL_MODE = 3.
         * Otherwise set BASE_SETP_DISTRIBUTION = 3
         */
        base_setp_distribution = cntrl_mode == 3 ? service
                .getByte("BASE_SETP_DISTRIBUTION", (byte) 2)
                : (byte) 3;

        base_setp_dependent = service.getByte(
                "BASE_SETP_DEPENDENT", (byte) 1);
        base_setp_select = service.getByte(
                "BASE_SETP_SELECT", (byte) 1);
        base_setp_heat = service.getByte(
                "BASE_SETP_HEAT", (byte) 21);

        dec_heat_standby = service.getByte(
                "DEC_HEAT_STANDBY", (byte) 2);
        dec_heat_eco = service.getByte("DEC_HEAT_ECO",
                (byte) 4);
        setp_frost = service.getByte("SETP_FROST",
                (byte) 7);

        dist_heat_cool2 = service.getByte(
                "DIST_HEAT_COOL2", (byte) 1);
        base_setp_cool = service.getByte(
                "BASE_SETP_COOL", (byte) 25);

        inc_cool_standby = service.getByte(
                "INC_COOL_STANDBY", (byte) 2);
        inc_cool_eco = service.getByte("INC_COOL_ECO",
                (byte) 4);

        setp_heat = service.getByte("SETP_HEAT",
                (byte) 35);
        setp_heat_standby = service.getByte(
                "SETP_HEAT_STANDBY", (byte) 19);
        setp_heat_eco = service.getByte(
                "SETP_HEAT_ECO", (byte) 17);

        setp_cool_standby = service.getByte(
                "SETP_COOL_STANDBY", (byte) 27);
        setp_cool_eco = service.getByte(
                "SETP_COOL_ECO", (byte) 29);

        dist_heat_cool = service.getByte(
                "DIST_HEAT_COOL", (byte) 1);

        min_dead_zone = service.getByte(
                "MIN_DEAD_ZONE", (byte) 1);
        setp_range = service.getByte("SETP_RANGE",
                (byte) 9);
        setp_bhv = service.getBoolean("SETP_BHV",
                false);

        reset_on_mode = service.getByte(
                "RESET_ON_MODE", (byte) 3);
        reset_on_object = service.getByte(
                "RESET_ON_OBJECT", (byte) 1);

        heat_cntrl_type = service.getByte(
                "HEAT_CNTRL_TYPE", (byte) 1);
        heat_cntrl_mode = service.getByte(
                "HEAT_CNTRL_MODE", (byte) 1);
        heat_status = service.getBoolean(
                "HEAT_STATUS", false);
        heat_pi_diff_sending = service.getByte(
                "HEAT_PI_DIFF_SENDING", (byte) 1);
        heat_hyst = service.getByte("HEAT_HYST",
                (byte) 5);
        heat_pamount = service.getInt(
                "HEAT_PAMOUNT", 15);
        heat_ivalue_time = service.getInt(
                "HEAT_IVALUE_TIME", 100);
        heat_pwm_cycl = service.getByte(
                "HEAT_PWM_CYCL", (byte) 15);
        heat_val_cycl = service.getByte(
                "HEAT_VAL_CYCL", (byte) 15);
        heat_val_max = service.getInt("HEAT_VAL_MAX",
                255);
        heat_val_min = service.getInt("HEAT_VAL_MIN",
                0);
        heat_send_zero = service.getByte(
                "HEAT_SEND_ZERO", (byte) 1);
        heat_fan_thres1 = service.getInt(
                "HEAT_FAN_THRES1", 50);
        heat_fan_thres2 = service.getInt(
                "HEAT_FAN_THRES2", 100);
        heat_fan_thres3 = service.getInt(
                "HEAT_FAN_THRES3", 150);
        heat_fan_thres4 = service.getInt(
                "HEAT_FAN_THRES4", 200);
        heat_fan_thres5 = service.getInt(
                "HEAT_FAN_THRES5", 255);
        heat_fan_man_off = service.getByte(
                "HEAT_FAN_MAN_OFF", (byte) 1);
        heat_fan_eco_limit = service.getByte(
                "HEAT_FAN_ECO_LIMIT", (byte) 5);
        heat_fan_timeout = service.getInt(
                "HEAT_FAN_TIMEOUT", 60);

        add_heat = service.getBoolean("ADD_HEAT",
                false);
        add_heat_type = service.getByte(
                "ADD_HEAT_TYPE", (byte) 1);
        add_heat_mode = service.getByte(
                "ADD_HEAT_MODE", (byte) 1);
        add_heat_setp = service.getInt(
                "ADD_HEAT_SETP", 50);
        add_heat_hyst = service.getInt(
                "ADD_HEAT_HYST", 20);
        add_heat_cycl = service.getByte(
                "ADD_HEAT_CYCL", (byte) 15);

        cool_cntrl_type = service.getByte(
                "COOL_CNTRL_TYPE", (byte) 1);
        cool_cntrl_mode = service.getByte(
                "COOL_CNTRL_MODE", (byte) 1);
        cool_status = service.getBoolean(
                "COOL_STATUS", false);
        cool_pi_diff_sending = service.getByte(
                "COOL_PI_DIFF_SENDING", (byte) 1);
        cool_hyst = service.getByte("COOL_HYST",
                (byte) 5);
        cool_pamount = service.getInt("COOL_PAMOUNT",
                40);
        cool_ivalue_time = service.getInt(
                "COOL_IVALUE_TIME", 90);
        cool_pwm_cycl = service.getByte("COOL_PWM_CYCL",
                (byte) 15);
        cool_val_cycl = service.getByte("COOL_VAL_CYCL",
                (byte) 15);
        cool_val_max = service.getInt("COOL_VAL_MAX",
                255);
        cool_val_min = service.getInt("COOL_VAL_MIN",
                0);
        cool_send_zero = service.getByte(
                "COOL_SEND_ZERO", (byte) 1);
        cool_fan_thres1 = service.getInt(
                "COOL_FAN_THRES1", 50);
        cool_fan_thres2 = service.getInt(
                "COOL_FAN_THRES2", 100);
        cool_fan_thres3 = service.getInt(
                "COOL_FAN_THRES3", 150);
        cool_fan_thres4 = service.getInt(
                "COOL_FAN_THRES4", 200);
        cool_fan_thres5 = service.getInt(
                "COOL_FAN_THRES5", 255);
        cool_fan_man_off = service.getByte(
                "COOL_FAN_MAN_OFF", (byte) 1);
        cool_fan_eco_limit = service.getByte(
                "COOL_FAN_ECO_LIMIT", (byte) 5);
        cool_fan_timeout = service.getInt(
                "COOL_FAN_TIMEOUT", 60);

        dew = service.getBoolean("DEW", false);
        conclt = service.getBoolean("CONCLT",
                false);
        dew_conclt_bhv = service.getByte(
                "DEW_CONCLT_BHV", (byte) 1);

        add_cool = service.getBoolean("ADD_COOL",
                false);
        add_cool_type = service.getByte(
                "ADD_COOL_TYPE", (byte) 1);
        add_cool_mode = service.getByte(
                "ADD_COOL_MODE", (byte) 1);
        add_cool_setp = service.getInt(
                "ADD_COOL_SETP", 10);
        add_cool_hyst = service.getInt(
                "ADD_COOL_HYST", 5);
        add_cool_cycl = service.getByte(
                "ADD_COOL_CYCL", (byte) 15);

        generateConfig();
    }

    // Packs the loaded settings into the config array, bit fields and plain values in a fixed order.
    void generateConfig() {
        // ind is the running index, so an entry's position is fixed only by the order of the
        // writes below; inserting or removing a write shifts every later entry.
        int res = 0;
        int ind = 0;

        // Entry 0 with defaults: cntrl_mode 1 in the low bits, toggle 1 gives 0, outputs 2 gives 1
        // << 3 = 8, shift 2 gives 16, constant 0x40 = 64, outputs_add 2 gives 128, total 217.
        res = cntrl_mode;
        // Subtraction binds tighter than <<, so this is (min - 1) << 2; Math.min caps the value so
        // a toggle of 3 still yields 1 << 2 = 4 and stays one bit.
        res |= Math.min(toggle_heat_cool, 2) - 1 << 2;
        res |= cntrl_outputs - 1 << 3;
        res |= op_mode_shift - 1 << 4;
        res |= 0x40;
        res |= cntrl_outputs_add - 1 << 7;
        config[ind++] = res;

        // Entry 1 with defaults: setp_bhv 0, distribution 3 << 1 = 6, select and dew behaviour 0,
        // base_setp_mode 1 sets bit 7 (128), total 134.
        res = setp_bhv ? 1 : 0;
        res |= base_setp_distribution << 1;
        res |= base_setp_select - 1 << 3;
        res |= dew ? 1 << 4 : 0;
        res |= dew_conclt_bhv - 1 << 5;
        res |= conclt ? 1 << 6 : 0;
        res |= base_setp_mode == 1 ? 1 << 7 : 0;
        config[ind++] = res;

        // Entry 2 always has bits 3 and 7 set; defaults give 1 + 8 + (dsp_mode 2 gives 16) + 128 =
        // 153.
        res = heat_cool_reset == 1 ? 1 : 0;
        res |= setp_crt ? 1 << 1 : 0;
        res |= shade ? 1 << 2 : 0;
        res |= 1 << 3;
        res |= dsp_mode - 1 << 4;
        res |= 1 << 7;
        config[ind++] = res;

        // Entries 3 to 6 are copied unpacked.
        config[ind++] = mode_reset;

        config[ind++] = shade_value;

        config[ind++] = heat_cntrl_type;

        config[ind++] = cool_cntrl_type;

        // Entry 7 holds four one-bit mode choices in bits 0 to 3 and the add-heat and add-cool
        // flags and types in bits 4 to 7; all defaults give 0.
        res = heat_cntrl_mode - 1;
        res |= cool_cntrl_mode - 1 << 1;
        res |= add_heat_mode - 1 << 2;
        res |= add_cool_mode - 1 << 3;
        res |= add_heat ? 1 << 4 : 0;
        res |= add_heat_type - 1 << 5;
        res |= add_cool ? 1 << 6 : 0;
        res |= add_cool_type - 1 << 7;
        config[ind++] = res;

        // Entry 8 uses two-bit fields at bits 0, 2, 4 and 6; defaults send_setp 2 and fault_mode 2
        // give 16 + 64 = 80.
        res = heat_pi_diff_sending - 1;
        res |= cool_pi_diff_sending - 1 << 2;
        res |= send_setp - 1 << 4;
        res |= fault_mode - 1 << 6;
        config[ind++] = res;

        // setp_range fills the low nibble: default 9 stores 8, and the three flags above it
        // default to 0.
        res = setp_range - 1;
        res |= heat_send_zero - 1 << 4;
        res |= cool_send_zero - 1 << 5;
        res |= reset_on_object - 1 << 6;
        config[ind++] = res;

        // Entry 10: 15 | 15 << 4 = 255.
        res = setp_max - 1;
        res |= setp_min - 1 << 4;
        config[ind++] = res;

        // Fixed zero entries such as this one keep every later entry at its position.
        config[ind++] = 0;

        // Entry 12 with defaults: stages 4 gives 3 << 2 = 12, fan_send_auto_off true gives 128,
        // total 140.
        res = fan_stage_eval ? 1 : 0;
        res |= fan_stages - 1 << 2;
        res |= fan_man_frost ? 1 << 5 : 0;
        res |= fan_man_mode - 1 << 6;
        res |= fan_send_auto_off ? 1 << 7 : 0;
        config[ind++] = res;

        config[ind++] = fault_value;

        // Entries 14 and 17 are always 60.
        config[ind++] = 60;

        config[ind++] = cur_temp_wd;

        config[ind++] = setp_cyl_time;

        config[ind++] = 60;

        // Setpoints are scaled by 100, so the default base heat of 21 becomes 2100; a byte times
        // 100 is computed as int.
        config[ind++] = base_setp_heat * 100;

        config[ind++] = base_setp_cool * 100;

        // base_setp_select 1 stores the DEC/INC value (default 2 gives 200), any other value
        // stores the absolute SETP value (default 19 gives 1900); the next three entries follow
        // the same rule.
        config[ind++] = base_setp_select == 1 ? dec_heat_standby * 100
                : setp_heat_standby * 100;

        config[ind++] = base_setp_select == 1 ? dec_heat_eco * 100
                : setp_heat_eco * 100;

        config[ind++] = setp_frost * 100;

        config[ind++] = base_setp_select == 1 ? inc_cool_standby * 100
                : setp_cool_standby * 100;

        config[ind++] = base_setp_select == 1 ? inc_cool_eco * 100
                : setp_cool_eco * 100;

        config[ind++] = setp_heat * 100;

        // Types 1 and 2 take the hysteresis, any other type the P amount; the default type 1
        // stores 5.
        config[ind++] = (heat_cntrl_type == 1 || heat_cntrl_type == 2) ? heat_hyst
                : heat_pamount;

        config[ind++] = heat_ivalue_time;

        // Type 4 takes the PWM cycle and all other types the valve cycle; both default to 15, so
        // defaults give 15 either way.
        config[ind++] = heat_cntrl_type == 4 ? (int) heat_pwm_cycl
                : (int) heat_val_cycl;

        config[ind++] = heat_val_max;

        config[ind++] = heat_val_min;

        config[ind++] = add_heat_setp;

        config[ind++] = add_heat_hyst;

        config[ind++] = add_heat_cycl;

        // Same rule as the heating entry: default type 1 stores cool_hyst 5 rather than
        // cool_pamount 40.
        config[ind++] = (cool_cntrl_type == 1 || cool_cntrl_type == 2) ? cool_hyst
                : cool_pamount;

        config[ind++] = cool_ivalue_time;

        config[ind++] = cool_cntrl_type == 4 ? (int) cool_pwm_cycl
                : (int) cool_val_cycl;

        config[ind++] = cool_val_max;

        config[ind++] = cool_val_min;

        config[ind++] = add_cool_setp;

        config[ind++] = add_cool_hyst;

        config[ind++] = add_cool_cycl;

        config[ind++] = ext_offset;

        // base_setp_mode 1 picks dist_heat_cool2, otherwise dist_heat_cool, then scales by 100:
        // default 1 gives 100.
        config[ind++] = (base_setp_mode == 1 ? dist_heat_cool2
                : dist_heat_cool) * 100;

        // Default min_dead_zone 1 gives 100.
        config[ind++] = min_dead_zone * 100;

        config[ind++] = 0;

        // Entries 46 to 50 take the five heating fan thresholds in order, entries 51 to 55 the
        // cooling ones.
        config[ind++] = heat_fan_thres1;

        config[ind++] = heat_fan_thres2;

        config[ind++] = heat_fan_thres3;

        config[ind++] = heat_fan_thres4;

        config[ind++] = heat_fan_thres5;

        config[ind++] = cool_fan_thres1;

        config[ind++] = cool_fan_thres2;

        config[ind++] = cool_fan_thres3;

        config[ind++] = cool_fan_thres4;

        config[ind++] = cool_fan_thres5;

        // Entry 56: format in the low nibble, output from bit 4; defaults give 0 | 1 << 4 = 16.
        res = fan_level_format - 1;
        res |= (fan_level_output - 1) << 4;
        config[ind++] = res;

        // Eco limit in the low bits, man-off flag at bit 3: defaults 5 | 1 << 3 = 13; the cooling
        // entry below is built the same way.
        res = heat_fan_eco_limit;
        res |= (heat_fan_man_off == 1 ? 1 : 0) << 3;
        config[ind++] = res;

        res = cool_fan_eco_limit;
        res |= (cool_fan_man_off == 1 ? 1 : 0) << 3;
        config[ind++] = res;

        // Entries 59 and 60 are the fan timeouts, 61 to 64 the external temperature limits and
        // offsets.
        config[ind++] = heat_fan_timeout;

        config[ind++] = cool_fan_timeout;

        config[ind++] = ext_temp_min;

        config[ind++] = ext_temp_max;

        config[ind++] = ext_offset_entry;

        config[ind++] = ext_offset_exit;

        config[ind++] = 0;

        // Entry 66 always has bit 1 set; with substation false the default is 2.
        res = substation ? 1 : 0;
        res |= 1 << 1;
        config[ind++] = res;

        // Last entry, index 67, so ind ends at exactly 68; defaults reset_on_mode 3 gives 2 and
        // the rest 0, total 2.
        res = reset_on_mode - 1;
        res |= (base_setp_dependent - 1) << 2;
        res |= (heat_status ? 1 : 0) << 6;
        res |= (cool_status ? 1 : 0) << 7;
        config[ind++] = res;
    }

    /**
     * Stores 2 for Fahrenheit and 1 otherwise, then saves it under the TYPES group as a boxed
     * Byte; temp_unit is not packed into config, so the table is left unchanged.
     */
    void setTemperatureUnit(boolean isFahrenheit) {
        temp_unit = isFahrenheit ? (byte) 2 : 1;
        service.saveConfigProperty(RTCApplication.TYPES, "TEMP_UNIT", new Byte(temp_unit));
    }

    /**
     * Only the service reference is cleared; the settings fields and config keep their values.
     */
    void release() {
        service = null;
    }
}
