/*
 * Holds one record with identifiers and names, ring values, state names, codes and colors, earth
 * and grouting values, several coded values with paired colors, and a list of TbmLimitView rows.
 * It is a plain data holder: each accessor only reads or writes its field, with no parsing, checks
 * or derived values. Most fields are public and can be read directly, but the J-prefixed fields
 * and CnvtColor are private and reachable only through their accessors.
 */
package net.solsaro.android.talos.dto;

import java.util.List;

public class TbmViewDataLimit {
    public String Id;

    /**
     * Ring values are strings here, while TbmLimitView keeps its ring bounds as int, so comparing
     * the two needs parsing on this side.
     */
    public String RingNum;
    public String RingTotal;
    /**
     * Its accessors are named isAbnormal and setAbnormal, dropping the Is prefix of the field; the
     * field is false until set.
     */
    public boolean IsAbnormal;

    public String LineName;
    public String LineCode;
    public String UserId;
    public String ProjectName;
    public String SectionName;
    public String LineStateName;
    public String LineStateCode;

    /**
     * Color values are plain strings; no format is checked or converted here.
     */
    public String StateBgColor;
    public String WorkStateName;
    public String WorkStateCode;
    public String BgColor;
    public String TransfersDate;
    public String CityId;

    /**
     * Earth and grouting values are strings and stay null until set, so callers must handle null
     * before parsing.
     */
    public String EarthMax;
    public String EarthMin;
    public String EarthAvg;

    public String GroutingTotal;
    public String GroutingA;
    public String GroutingB;
    public String GroutingC;
    public String GroutingD;

    /**
     * These public fields each have a matching accessor pair that only reads or writes them.
     */
    public String B006;
    public String B004;
    public String B001;
    public String B002;

    /**
     * Private, unlike the fields above, so other code can reach these only through the accessors.
     */
    private String J411;
    private String J411Color;
    private String J412;
    private String J412Color;
    private String J421;
    private String J421Color;
    private String J422;
    private String J422Color;

    private String CnvtColor;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRingNum() {
        return RingNum;
    }

    public void setRingNum(String ringNum) {
        RingNum = ringNum;
    }

    public String getRingTotal() {
        return RingTotal;
    }

    public void setRingTotal(String ringTotal) {
        RingTotal = ringTotal;
    }

    public boolean isAbnormal() {
        return IsAbnormal;
    }

    public void setAbnormal(boolean abnormal) {
        IsAbnormal = abnormal;
    }

    public String getLineName() {
        return LineName;
    }

    public void setLineName(String lineName) {
        LineName = lineName;
    }

    public String getLineCode() {
        return LineCode;
    }

    public void setLineCode(String lineCode) {
        LineCode = lineCode;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getLineStateName() {
        return LineStateName;
    }

    public void setLineStateName(String lineStateName) {
        LineStateName = lineStateName;
    }

    public String getLineStateCode() {
        return LineStateCode;
    }

    public void setLineStateCode(String lineStateCode) {
        LineStateCode = lineStateCode;
    }

    public String getStateBgColor() {
        return StateBgColor;
    }

    public void setStateBgColor(String stateBgColor) {
        StateBgColor = stateBgColor;
    }

    public String getWorkStateName() {
        return WorkStateName;
    }

    public void setWorkStateName(String workStateName) {
        WorkStateName = workStateName;
    }

    public String getWorkStateCode() {
        return WorkStateCode;
    }

    public void setWorkStateCode(String workStateCode) {
        WorkStateCode = workStateCode;
    }

    public String getBgColor() {
        return BgColor;
    }

    public void setBgColor(String bgColor) {
        BgColor = bgColor;
    }

    public String getTransfersDate() {
        return TransfersDate;
    }

    public void setTransfersDate(String transfersDate) {
        TransfersDate = transfersDate;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getEarthMax() {
        return EarthMax;
    }

    public void setEarthMax(String earthMax) {
        EarthMax = earthMax;
    }

    public String getEarthMin() {
        return EarthMin;
    }

    public void setEarthMin(String earthMin) {
        EarthMin = earthMin;
    }

    public String getEarthAvg() {
        return EarthAvg;
    }

    public void setEarthAvg(String earthAvg) {
        EarthAvg = earthAvg;
    }

    public String getGroutingTotal() {
        return GroutingTotal;
    }

    public void setGroutingTotal(String groutingTotal) {
        GroutingTotal = groutingTotal;
    }

    public String getGroutingA() {
        return GroutingA;
    }

    public void setGroutingA(String groutingA) {
        GroutingA = groutingA;
    }

    public String getGroutingB() {
        return GroutingB;
    }

    public void setGroutingB(String groutingB) {
        GroutingB = groutingB;
    }

    public String getGroutingC() {
        return GroutingC;
    }

    public void setGroutingC(String groutingC) {
        GroutingC = groutingC;
    }

    public String getGroutingD() {
        return GroutingD;
    }

    public void setGroutingD(String groutingD) {
        GroutingD = groutingD;
    }

    public String getB006() {
        return B006;
    }

    public void setB006(String b006) {
        B006 = b006;
    }

    public String getB004() {
        return B004;
    }

    public void setB004(String b004) {
        B004 = b004;
    }

    public String getB001() {
        return B001;
    }

    public void setB001(String b001) {
        B001 = b001;
    }

    public String getB002() {
        return B002;
    }

    public void setB002(String b002) {
        B002 = b002;
    }

    /**
     * Returns the stored list object itself, so changes made through it alter this record.
     */
    public List<TbmLimitView> getTbmLimitList() {
        return TbmLimitList;
    }

    /**
     * Stores the caller's list reference as given; a later change to that list shows through this
     * record.
     */
    public void setTbmLimitList(List<TbmLimitView> tbmLimitList) {
        TbmLimitList = tbmLimitList;
    }

    /**
     * Null until set, so callers must check before iterating.
     */
    public List<TbmLimitView> TbmLimitList;

    /**
     * Each coded value has a companion color field; nothing here keeps a value and its color in
     * step, so both must be set separately.
     */
    public String getJ411() {
        return J411;
    }

    public void setJ411(String j411) {
        J411 = j411;
    }

    public String getJ411Color() {
        return J411Color;
    }

    public void setJ411Color(String j411Color) {
        J411Color = j411Color;
    }

    public String getJ412() {
        return J412;
    }

    public void setJ412(String j412) {
        J412 = j412;
    }

    public String getJ412Color() {
        return J412Color;
    }

    public void setJ412Color(String j412Color) {
        J412Color = j412Color;
    }

    public String getJ421() {
        return J421;
    }

    public void setJ421(String j421) {
        J421 = j421;
    }

    public String getJ421Color() {
        return J421Color;
    }

    public void setJ421Color(String j421Color) {
        J421Color = j421Color;
    }

    public String getJ422() {
        return J422;
    }

    public void setJ422(String j422) {
        J422 = j422;
    }

    public String getJ422Color() {
        return J422Color;
    }

    public void setJ422Color(String j422Color) {
        J422Color = j422Color;
    }

    /**
     * CnvtColor is private and read only through this getter.
     */
    public String getCnvtColor() { return CnvtColor; }

    public void setCnvtColor(String cnvtColor) {
        CnvtColor = cnvtColor;
    }
}
