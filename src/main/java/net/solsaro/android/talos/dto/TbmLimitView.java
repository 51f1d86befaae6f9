/*
 * Plain data holder for one limit row: province, city, project, section, line and field
 * identifiers, their names and codes, a begin and end ring number, red and yellow max and min
 * values, and an end flag. Every field is public and each accessor only reads or writes its field,
 * so direct access and the accessors are interchangeable. Instances are carried in the list held
 * by TbmViewDataLimit.
 */
package net.solsaro.android.talos.dto;

public class TbmLimitView {
    /**
     * Identifiers are kept as strings and are null until set.
     */
    public String ProvinceId;
    public String CityId;
    public String ProjectId;
    public String SectionId;
    public String LineId;
    public String FieldId;

    public String LineName;
    public String LineCode;
    public String LineFlag;
    public String SectionName;
    public String ProjectName;
    public String FieldName;
    public String FieldCode;

    /**
     * The ring bounds are int, unlike the string ring values in TbmViewDataLimit, and read as 0
     * when never set; nothing checks that BeginRing is at most EndRing.
     */
    public int BeginRing;
    public int EndRing;

    /**
     * Limits are stored as strings, so any numeric comparison must parse them first; nothing
     * checks that a max is above its min or that the values are numbers.
     */
    public String RedMax;
    public String RedMin;
    public String YellowMax;
    public String YellowMin;

    public String getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(String provinceId) {
        ProvinceId = provinceId;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getProjectId() {
        return ProjectId;
    }

    public void setProjectId(String projectId) {
        ProjectId = projectId;
    }

    public String getSectionId() {
        return SectionId;
    }

    public void setSectionId(String sectionId) {
        SectionId = sectionId;
    }

    public String getLineId() {
        return LineId;
    }

    public void setLineId(String lineId) {
        LineId = lineId;
    }

    public String getFieldId() {
        return FieldId;
    }

    public void setFieldId(String fieldId) {
        FieldId = fieldId;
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

    public String getLineFlag() {
        return LineFlag;
    }

    public void setLineFlag(String lineFlag) {
        LineFlag = lineFlag;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String fieldName) {
        FieldName = fieldName;
    }

    public String getFieldCode() {
        return FieldCode;
    }

    public void setFieldCode(String fieldCode) {
        FieldCode = fieldCode;
    }

    public int getBeginRing() {
        return BeginRing;
    }

    public void setBeginRing(int beginRing) {
        BeginRing = beginRing;
    }

    public int getEndRing() {
        return EndRing;
    }

    public void setEndRing(int endRing) {
        EndRing = endRing;
    }

    public String getRedMax() {
        return RedMax;
    }

    public void setRedMax(String redMax) {
        RedMax = redMax;
    }

    public String getRedMin() {
        return RedMin;
    }

    public void setRedMin(String redMin) {
        RedMin = redMin;
    }

    public String getYellowMax() {
        return YellowMax;
    }

    public void setYellowMax(String yellowMax) {
        YellowMax = yellowMax;
    }

    public String getYellowMin() {
        return YellowMin;
    }

    public void setYellowMin(String yellowMin) {
        YellowMin = yellowMin;
    }

    /**
     * The boolean accessor pair uses is/set, matching the usual bean naming for a property called
     * atEnd.
     */
    public boolean isAtEnd() {
        return AtEnd;
    }

    public void setAtEnd(boolean atEnd) {
        AtEnd = atEnd;
    }

    /**
     * Declared after its accessors but otherwise like the other fields; it is false until set.
     */
    public boolean AtEnd;

}
