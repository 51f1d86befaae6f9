/*
 * Draws a plan view of the planned route from JSON and overlays the tracked machine points on it.
 * onDraw parses PlanData from the mileage string and scales and rotates the canvas so the chord
 * from the first to the last plan point runs up the view. It then strokes the route and passes the
 * still-transformed canvas to drawPlanTbms. That method gets mileages and plan indexes from
 * getMileageIndex, places each point on its segment with getInnerPoint, and draws arrows between
 * them with drawTbm. Both JSON strings are parsed again on every draw, and any failure silently
 * ends the drawing.
 */
package net.solsaro.android.talos.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.dto.Point;
import net.solsaro.android.talos.dto.PointM;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidingGraph extends View {

    private final String lineColor = "#555555";
    private final String frontColor = "#9B0088";
    private final String backColor = "#168888";

    /**
     * Used by onDraw for the route stroke; drawTbm builds its own Paint, so the route's colour and
     * width are not changed by the overlay.
     */
    private Paint paint;
    /**
     * JSON status object: getMileageIndex reads J001 and drawPlanTbms reads J411, J421 and J431;
     * until it is set, the overlay fails silently.
     */
    private String lastData;
    /**
     * JSON object holding PlanData, FrontLen and BackLen; it is parsed again in every method that
     * needs it.
     */
    private String mileage;
    private String guidingType;

    public String getLastData() {
        return lastData;
    }

    public void setLastData(String lastData) {
        // Does not trigger a redraw; the new value is only used by the next onDraw.
        this.lastData = lastData;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public GuidingGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //读取自定义属性，用完后回收
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GuidingGraph);
        // An attribute missing from the layout leaves its field null.
        lastData = array.getString(R.styleable.GuidingGraph_lastData);
        mileage = array.getString(R.styleable.GuidingGraph_mileage);
        guidingType = array.getString(R.styleable.GuidingGraph_guidingType);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Fails if mileage is null, is not valid JSON or lacks PlanData; the empty catch below
            // then skips the whole drawing.
            JSONObject objMileage = new JSONObject(this.mileage);
            JSONArray planData = objMileage.getJSONArray("PlanData");

            // Two points are needed to define the chord that sets scale and rotation; otherwise a
            // centred notice is drawn instead.
            if (planData.length() >= 2) {
                double xFirst = planData.getJSONObject(0).getDouble("Coordinate_X");
                double yFirst = planData.getJSONObject(0).getDouble("Coordinate_Y");
                double xLast = planData.getJSONObject(planData.length() - 1).getDouble("Coordinate_X");
                double yLast = planData.getJSONObject(planData.length() - 1).getDouble("Coordinate_Y");

                //计算线路图像缩放系数:线路图像缩放前，两端点之间距离
                paint.setColor(Color.parseColor(lineColor));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                // This is the straight distance between the end points, not the route length;
                // scale maps it to the full view height, e.g. a 500-unit chord on a
                // 1000-pixel-tall view gives 2 pixels per unit.
                double dCount = getDistance(xFirst, yFirst, xLast, yLast);
                float scale = (float) getHeight() / (float) dCount;
                //合理的距离缩放后，绘制线路图像
                float dAngle = (float) getAngle(xFirst, -yFirst, xLast, -yLast) + 180;
                // The translate and rotate below are still active when drawPlanTbms runs, so its
                // points share this origin and scale.
                canvas.save();
                // The first plan point lands at the bottom centre of the view.
                canvas.translate(getWidth() / 2, getHeight());
                canvas.rotate(dAngle);
                Path path = new Path();

                //绘制线路图像（连续的直线由一个一个的小直线段拼接而成），原点为plan中的第1个点
                for (int i = 0; i < planData.length(); i++) {
                    // Each point is taken relative to the first point, with y flipped to match the
                    // negation used for the angle.
                    float xPlan = (float) (planData.getJSONObject(i).getDouble("Coordinate_X") - xFirst) * scale;
                    float yPlan = (float) (-planData.getJSONObject(i).getDouble("Coordinate_Y") + yFirst) * scale;
                    if (i == 0) {
                        //第1个点需要移动画笔
                        path.moveTo(xPlan, yPlan);
                    } else {
                        path.lineTo(xPlan, yPlan);
                    }

                    //在各个点上添加刻度线
                    float xOffset = (float) (getWidth() / 40 * Math.cos(dAngle * Math.PI / 180));
                    float yOffset = (float) (-getWidth() / 40 * Math.sin(dAngle * Math.PI / 180));
                    path.rLineTo(xOffset, yOffset);
                    path.rMoveTo(-xOffset, -yOffset);

                    canvas.save();
                    paint.setTextSize(25);
                    canvas.rotate(-dAngle, xPlan + 2 * xOffset, yPlan + 2 * yOffset);
                    canvas.restore();
                }

                canvas.drawPath(path, paint);
                drawPlanTbms(canvas);
            } else {
                // A separate Paint keeps the shared one unchanged; the text is centred by
                // subtracting half its measured width.
                Paint p = new Paint();
                p.setColor(Color.parseColor(lineColor));
                p.setStyle(Paint.Style.STROKE);
                p.setTextSize(40);
                String warnStr = "尚未上传线路规划数据";
                canvas.drawText(warnStr, getWidth() / 2 - p.measureText(warnStr) / 2, getHeight() / 2, p);
            }
        } catch (Exception e) {
        }
    }

    //根据x\y坐标计算直线与竖直向上的方向的角度
    private double getAngle(double x1, double y1, double x2, double y2){
        // Degrees measured from the +y axis turning toward +x. Equal x or equal y are handled
        // first, so atan never divides by zero; otherwise atan gives -90..90, and 180 is added
        // when the line heads toward smaller y. E.g. (0,0)->(1,1) gives 45 and (0,0)->(1,-1) gives
        // -45+180=135.
        double dAngle = 0;
        if (x2 == x1) {
            if (y2 >= y1) {
                dAngle = 0;
            } else {
                dAngle = 180;
            }
        } else if (y2 == y1) {
            if (x2 > x1) {
                dAngle = 90;
            } else {
                dAngle = -90;
            }
        } else {
            dAngle = 180 * Math.atan((x2-x1)/(y2-y1)) / Math.PI;
            if (y2 < y1) {
                dAngle += 180;
            }
        }

        return dAngle;
    }

    //计算两点间距离
    private double getDistance(double x1, double y1, double x2, double y2) {
        double dx = Math.abs(x1 - x2);
        double dy = Math.abs(y1 - y2);
        double dCount = Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));

        return dCount;
    }

    //计算线路规划数据里程对应的Index索引
    private int getPlanPointIndex(JSONArray planData, double q) {
        // Returns -1 if nothing matches or the array is empty, 0 for a single point, or otherwise
        // the index i whose segment [i, i+1] brackets q.
        int index = -1;
        try {
            //校验点组数据
            if (planData.length() > 1) {
                //判断规划路线方向
                if (planData.getJSONObject(planData.length() - 1).getInt("Mileage") > planData.getJSONObject(0).getInt("Mileage")) {
                    //遍历所有规划点找到包含目标里程的投影整段点的index
                    for (int i = 0; i < planData.length(); i++) {
                        // Later matches overwrite earlier ones, so with repeated mileages the last
                        // bracketing segment wins; e.g. ascending 0,100,200 with q=150 matches
                        // only i=1.
                        if (i < planData.length() - 1) {
                            // Mileages are read with getInt, so fractional values are truncated
                            // before the comparison with q.
                            if (planData.getJSONObject(i).getInt("Mileage") <= q
                                    && planData.getJSONObject(i + 1).getInt("Mileage") >= q) {
                                index = i;
                            }
                        } else {
                            //对于最后一整段，如果最后一个点的里程都小于当前TBM里程，则当前TBM里程就在最后一整段之内
                            if (index < 0 && q >= planData.getJSONObject(i).getInt("Mileage")) {
                                // Only reached on the last point: if no segment matched and q is
                                // at or past the final mileage, the final index is used.
                                index = i;
                            }
                        }
                    }
                } else {
                    //遍历所有规划点找到包含目标里程的投影整段点的index
                    for (int i = 0; i < planData.length(); i++) {
                        if (i < planData.length() - 1) {
                            // Descending order: mileages 200,100,0 with q=150 match i=0, because
                            // 200>=150>=100.
                            if (planData.getJSONObject(i).getInt("Mileage") >= q
                                    && planData.getJSONObject(i + 1).getInt("Mileage") <= q) {
                                index = i;
                            }
                        } else {
                            //对于最后一整段，如果最后一个点的里程都小于当前TBM里程，则当前TBM里程就在最后一整段之内
                            if (index < 0 && q >= planData.getJSONObject(i).getInt("Mileage")) {
                                index = i;
                            }
                        }
                    }
                }
            } else if (planData.length() == 1) {
                index = 0;
            }
        } catch (Exception e) {

        }

        return index;
    }

    // 已知直线上两点及距离第1点的距离，计算该直线上的一点坐标
    // 如果计算开环平图和里程标尺指针位置，则就在计算出来的线路中心点基础上按照所在区间左右偏移盾尾间隙实际距离/系数
    private Point getInnerPoint(int index, double mileage, double planData, double scale, boolean plan) {
        // Interpolates along segment [index-1, index] by mileage, then shifts the point sideways
        // by planData/scale. The plan flag picks X/Y for the plan view or Mileage/Z for a profile.
        // Returns null if parsing or the index lookup fails.
        Point point = null;

        try {
            // Index 0 has no previous point, so segment [0,1] is used; a mileage outside that
            // segment gives k outside 0..1 and extrapolates along the line.
            if (index == 0) {
                index = 1;
            }

            JSONObject objMileage = new JSONObject(this.mileage);
            JSONArray planDatas = objMileage.getJSONArray("PlanData");
            double x2 = plan ? planDatas.getJSONObject(index).getDouble("Coordinate_X") : planDatas.getJSONObject(index).getDouble("Mileage");
            double y2 = plan ? planDatas.getJSONObject(index).getDouble("Coordinate_Y") : planDatas.getJSONObject(index).getDouble("Coordinate_Z");
            double m2 = planDatas.getJSONObject(index).getDouble("Mileage");
            double x1 = plan ? planDatas.getJSONObject(index - 1).getDouble("Coordinate_X") : planDatas.getJSONObject(index - 1).getDouble("Mileage");
            double y1 = plan ? planDatas.getJSONObject(index - 1).getDouble("Coordinate_Y") : planDatas.getJSONObject(index - 1).getDouble("Coordinate_Z");
            double m1 = planDatas.getJSONObject(index - 1).getDouble("Mileage");

            //y=kx+b中，2点间取点满足比例关系((x-x1)/(x2-x1))=((y-y1)/(y2-y1))=((m-m1)/(m2-m1))
            double k = (mileage - m1) / (m2 - m1);
            double x = x1 + (x2 - x1) * k;
            double y = y1 + (y2 - y1) * k;
            //y=kx+b中，直线与竖直方向的角度a=arctan((x2-x1)/(y2-y1))，那么k=1/tan(a)
            double angle = this.getAngle(x1, y1, x2, y2);
            double offset = planData / scale;
            // Only profiles with rising mileage flip the side of the offset; the plan view keeps
            // the sign of planData.
            if (!plan && m1 < m2) {
                offset = -offset;
            }
            // (cos a, -sin a) is perpendicular to the segment direction (sin a, cos a). For a
            // segment along +y (a=0), planData 2 and scale 20, x grows by 0.1.
            x += Math.cos(angle * Math.PI / 180) * offset;
            y -= Math.sin(angle * Math.PI / 180) * offset;

            point = new Point(x, y);
        } catch (Exception e) {

        }

        return point;
    }

    //计算当前推进的TBM、皮带机和管片所在的里程值和对应的规划点Index
    private PointM getMileageIndex() {
        // Returns null on any failure, such as a missing J001, FrontLen or BackLen.
        PointM returnPoint = null;
        int tbmIndex = 0;
        int mainConveyIndex = 0;
        int jumperConveyIndex = 0;

        try {
            JSONObject objMileage = new JSONObject(this.mileage);
            JSONArray planData = objMileage.getJSONArray("PlanData");
            JSONObject objCurrent = new JSONObject(this.lastData);
            double tbmMileage = objCurrent.getDouble("J001");
            double mainConveyMileage = tbmMileage;
            double jumperConveyMileage = tbmMileage;
            boolean forward = false;

            //TBM里程小于规划起始点，代表顺向；反之，代表反向
            if (tbmMileage < planData.getJSONObject(0).getDouble("Mileage")) {
                // E.g. first plan mileage 1000, J001 900, FrontLen 50 and BackLen 30 give 950 and
                // 980; in the other branch both lengths are subtracted, so J001 1200 gives 1150
                // and 1120.
                mainConveyMileage = tbmMileage + objMileage.getDouble("FrontLen");
                jumperConveyMileage = mainConveyMileage + objMileage.getDouble("BackLen");
                forward = true;
            } else {
                mainConveyMileage = tbmMileage - objMileage.getDouble("FrontLen");
                jumperConveyMileage = mainConveyMileage - objMileage.getDouble("BackLen");
            }

            //跟踪中，当前里程大于所有线路规划点，根据盾尾间隙可能计算下并不在区间之内，意味着执行到最后时，当前里程和下个规划点距离始终增大；必须在区间之内，才有可能里程和件区间之内的起始点距离更小
            for (int i = 0; i < planData.length(); i++) {
                double mileage = planData.getJSONObject(i).getDouble("Mileage");
                if (forward) {
                    // Each index takes the first i whose plan mileage is at or below its mileage.
                    // Zero also means not found, so a match at i=0 leaves the search open and a
                    // later match replaces it. No match leaves 0, which getInnerPoint treats as
                    // segment [0,1]. E.g. plan mileages 1000,950,900,850 with 920 give 2, the
                    // segment 950..900.
                    if (tbmMileage >= mileage && tbmIndex == 0) {
                        tbmIndex = i;
                    }
                    if (mainConveyMileage >= mileage && mainConveyIndex == 0) {
                        mainConveyIndex = i;
                    }
                    if (jumperConveyMileage >= mileage && jumperConveyIndex == 0) {
                        jumperConveyIndex = i;
                    }
                } else {
                    if (tbmMileage <= mileage && tbmIndex == 0) {
                        tbmIndex = i;
                    }
                    if (mainConveyMileage <= mileage && mainConveyIndex == 0) {
                        mainConveyIndex = i;
                    }
                    if (jumperConveyMileage <= mileage && jumperConveyIndex == 0) {
                        jumperConveyIndex = i;
                    }
                }
            }

            returnPoint = new PointM(tbmIndex, mainConveyIndex, jumperConveyIndex, tbmMileage, mainConveyMileage, jumperConveyMileage);
        } catch (Exception e) {

        }

        return returnPoint;
    }

    //绘制TBM所在的开环平图视图
    private void drawTbm(Point plan1, Point plan2, double xLast, double yLast, double scale, Canvas canvas, String tbmColor, boolean arrowShow) {
        // Points become pixels relative to (xLast, yLast) with y flipped; drawPlanTbms passes the
        // first plan point there, which matches onDraw's origin.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(tbmColor));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        double xStart = (plan1.getX() - xLast) * scale;
        double yStart = (yLast - plan1.getY()) * scale;
        double xEnd = (plan2.getX() - xLast) * scale;
        double yEnd = (yLast - plan2.getY()) * scale;
        Path path = new Path();
        path.moveTo((float)xStart, (float)yStart);
        if (arrowShow) {
            // This angle is measured from screen +y toward +x, so (sin, cos) at it points from
            // start to end. Two 20-pixel strokes 15 degrees either side form an arrowhead with its
            // tip at the start, and each rMoveTo returns the pen there before the final lineTo.
            double angle = getAngle(xStart, yStart, xEnd, yEnd);
            int arrow_length = 20;
            int arrow_angle = 15;
            double xArrow1 = arrow_length * Math.sin((arrow_angle + angle) * Math.PI / 180);
            double yArrow1 = arrow_length * Math.cos((arrow_angle + angle) * Math.PI / 180);
            double xArrow2 = arrow_length * Math.sin((angle - arrow_angle) * Math.PI / 180);
            double yArrow2 = arrow_length * Math.cos((angle - arrow_angle) * Math.PI / 180);
            path.rLineTo((float) xArrow1, (float) yArrow1);
            path.rMoveTo(-(float) xArrow1, -(float) yArrow1);
            path.rLineTo((float) xArrow2, (float) yArrow2);
            path.rMoveTo(-(float) xArrow2, -(float) yArrow2);
        }
        path.lineTo((float) xEnd, (float) yEnd);
        canvas.drawPath(path, paint);
    }

    //开环平图中绘制TBM
    private void drawPlanTbms(Canvas canvas) {
        try {
            // Scale is recomputed exactly as in onDraw so the overlay lines up with the route.
            JSONObject objMileage = new JSONObject(this.mileage);
            JSONArray planData = objMileage.getJSONArray("PlanData");
            JSONObject objStatus = new JSONObject(this.lastData);

            if (planData.length() == 0) {
                return;
            } else {
                double xFirst = planData.getJSONObject(0).getDouble("Coordinate_X");
                double yFirst = planData.getJSONObject(0).getDouble("Coordinate_Y");
                double xLast = planData.getJSONObject(planData.length() - 1).getDouble("Coordinate_X");
                double yLast = planData.getJSONObject(planData.length() - 1).getDouble("Coordinate_Y");

                double dCount = getDistance(xFirst, yFirst, xLast, yLast);
                float scale = (float) getHeight() / (float) dCount;
                float dAngle = (float) getAngle(xFirst, -yFirst, xLast, -yLast) + 180;
                Point frontPoint = null;
                Point middlePoint = null;
                Point backPoint = null;

                PointM mileageIndex = getMileageIndex();

                //矫正盾尾间隙方向：TBM里程一般是按上行方向申报的，推进下行盾尾间隙为负值，推进下行盾尾间隙为正值;线路平面数据申报是按大里程到小里程申报的，推进下行区间内点里程值申报是由大到小的，推进下行区间内点里程值申报是由小到大的
                if (objStatus.getString("J411").length() > 0) {
                    // An empty J411 string skips this point, while a missing key throws.
                    // getInnerPoint divides the value by scale and drawTbm multiplies by scale
                    // again, so the sideways shift is J411 pixels on screen.
                    frontPoint = this.getInnerPoint(mileageIndex.getI1(), mileageIndex.getM1(), objStatus.getDouble("J411"), scale, true);
                }

                if (objStatus.getString("J421").length() > 0) {
                    middlePoint = this.getInnerPoint(mileageIndex.getI2(), mileageIndex.getM2(), objStatus.getDouble("J421"), scale, true);
                }

                if (objStatus.getString("J431").length() > 0) {
                    backPoint = this.getInnerPoint(mileageIndex.getI3(), mileageIndex.getM3(), objStatus.getDouble("J431"), scale, true);
                }

                //绘制不同的皮带机视图
                if (middlePoint != null) {
                    // Both arrows share the middle point, so neither is drawn without it;
                    // front-to-middle uses frontColor and middle-to-back uses backColor.
                    if (frontPoint != null)
                        drawTbm(frontPoint, middlePoint, xFirst, yFirst, scale, canvas, frontColor, true);
                    if (backPoint != null) {
                        drawTbm(middlePoint, backPoint, xFirst, yFirst, scale, canvas, backColor, true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
