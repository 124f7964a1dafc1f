/*
 * Handles map search callbacks for driving, transit and walking routes and ignores the other
 * callback types. On success each handled callback builds a distance text, records or logs step
 * text, draws the first plan's route as the map view's only overlay and animates the map to the
 * start point. On failure it shows a "no result" toast instead. The walking and transit text stays
 * in fields that the getters expose; these are null until a successful callback or a setter fills
 * them.
 */
package com.solravik.baidumap;

import android.app.Activity;
import android.os.Handler;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.solravik.util.EventHandler;
import com.solravik.util.Utility;

public class MySearchListener implements MKSearchListener{
	private final static String TAG = "MySearchListener";
	private Activity act = null;
	private MapView mapView = null;
	private Handler mHandler = null;
	/**
	 * Summary text of the last successful walking or transit search: the distance with its unit,
	 * then a node count.
	 */
	private String walkDistance;
	private String transitDistance;
	public String[] getWalkStep() {
		return walkStep;
	}

	public void setWalkStep(String[] walkStep) {
		this.walkStep = walkStep;
	}

	
	public String[] getTransitStep() {
		return transitStep;
	}

	public void setTransitStep(String[] transitStep) {
		this.transitStep = transitStep;
	}
	
	public String getWalkDistance() {
		return walkDistance;
	}

	public void setWalkDistance(String walkDistance) {
		this.walkDistance = walkDistance;
	}
	
	public String getTransitDistance() {
		return transitDistance;
	}

	public void setTransitDistance(String transitDistance) {
		this.transitDistance = transitDistance;
	}

	/**
	 * walkStep holds one instruction per step of the first walking route; transitStep holds one
	 * line chain per transit plan.
	 */
	private String[] walkStep;
	private String[] transitStep;

	/**
	 * The activity is the context for each overlay built here, and the map view is the overlay's
	 * target.
	 */
	public MySearchListener(Activity act, MapView mapView, Handler mHandler) {
		this.act = act;
		this.mapView = mapView;
		this.mHandler = mHandler;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		// Only an error code of 0 with a non-null result counts as success; every other case falls
		// through to the toast.
		if(error == 0 && result!= null)
		{
			RouteOverlay routeOverlay = new RouteOverlay(act, this.mapView);
			//此处仅展示一个方案作为示例
			MKRoute route = result.getPlan(0).getRoute(0);
			
			int distance = route.getDistance();
			String dis=null;
			// Distances above 1000 metres are shown as kilometres with a zero-padded three-digit
			// fraction, so 12345 gives "12.345" and 1050 gives "1.050". Exactly 1000 stays
			// "1000米".
			if(distance > 1000)
			{
				dis = String.valueOf(distance/1000)+"."+String.format("%03d", distance%1000);
				Utility.system(TAG, "距离:"+ dis+"公里---节点数量:"+route.getNumSteps());
			}
			else
			{
				Utility.system(TAG, "距离:"+ distance+"米---节点数量:"+route.getNumSteps());
			}
			
			for(int i=0; i<route.getNumSteps(); i++)
			{
				MKStep step = route.getStep(i);
				Utility.system(TAG, "节点信息："+step.getContent());
				// E6 coordinates are degrees times one million, so dividing by 1000000.00 gives
				// decimal degrees; for example, 116404000 becomes 116.404.
				Utility.system(TAG, "经度："+step.getPoint().getLongitudeE6()/1000000.00+" 纬度："+step.getPoint().getLatitudeE6()/1000000.00);
			}
				
			// The overlay gets its route data first, and the old overlays are cleared before it is
			// added, so only this route is drawn. invalidate() then forces the map to redraw.
			routeOverlay.setData(route);
			mapView.getOverlays().clear();
			mapView.getOverlays().add(routeOverlay);

			mapView.invalidate();
			
			mapView.getController().animateTo(result.getStart().pt);
			
		}else
		{
			EventHandler.showToast("抱歉，未找到结果！");
		}

	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		if(error == 0 && result!= null)
		{
			TransitOverlay routeOverlay = new TransitOverlay(act, this.mapView);
			//此处仅展示一个方案作为示例
			MKTransitRoutePlan route = result.getPlan(0);
			
			int distance = route.getDistance();
			String dis = null;
			if(distance > 1000)
			{
				dis = String.valueOf(distance/1000)+"."+String.format("%03d", distance%1000);
				// For transit, the node count is the number of lines in plan 0, not a step count.
				transitDistance = (dis+"公里---节点数量:"+route.getNumLines());
			}
			else
			{
				transitDistance = (distance+"米---节点数量:"+route.getNumLines());
			}
			Utility.system(TAG, "距离:"+ transitDistance);
			
			int planNums = result.getNumPlan();
			// One slot per plan, so transitStep covers every plan even though only plan 0 is
			// drawn.
			transitStep = new String[planNums];
			String temp = "";
			String step = "";
			String tt = "";
			for(int j = 0; j<planNums; j++)
			{
				// Reset for each plan so that chains from different plans do not run together.
				step = "";
				for(int i = 0; i<result.getPlan(j).getNumLines(); i++)
				{
					int num = result.getPlan(j).getLine(i).getNumViaStops();
					temp = result.getPlan(j).getLine(i).getTitle();
					// 去掉线路名称中括号内的说明
					int index = temp.indexOf("(");
					// Keeps the title text before the first "(" and appends the stop count; for
					// example, a title "5路(A-B)" with 7 via stops becomes "5路(7站)".
					tt = temp.substring(0, index);
					tt += "("+num+"站)";
					
					step += tt+"转";
				}
				// Removes the trailing "转" left by the loop, so two lines give "5路(7站)转8路(3站)".
				step = step.substring(0, step.lastIndexOf("转"));
				transitStep[j] = step;
				Utility.system(TAG, "节点信息"+(j+1)+"："+transitStep[j]);
			}
			
			// The transit overlay shows plan 0 only.
			routeOverlay.setData(route);
			mapView.getOverlays().clear();
			mapView.getOverlays().add(routeOverlay);

			mapView.invalidate();
			
			mapView.getController().animateTo(result.getStart().pt);
			
		}else
		{
			EventHandler.showToast("抱歉，未找到结果！");
		}

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		if(error == 0 && result!= null)
		{
			RouteOverlay routeOverlay = new RouteOverlay(act, this.mapView);
			
			MKRoute route = result.getPlan(0).getRoute(0);
			
			int distance = route.getDistance();
			String dis = null;
			if(distance > 1000)
			{
				dis = String.valueOf(distance/1000)+"."+String.format("%03d", distance%1000);
				// For walking, the node count is the number of steps in the first route.
				walkDistance = (dis+"公里---节点数量:"+route.getNumSteps());
			}
			else
			{
				walkDistance = (distance+"米---节点数量:"+route.getNumSteps());
			}
			Utility.system(TAG, "距离:"+ walkDistance);
			
			// Despite its name, planNums here counts the steps of the single drawn route, not
			// plans.
			int planNums = route.getNumSteps();
			walkStep = new String[planNums];
			for(int i=0; i<planNums; i++)
			{
				MKStep step = route.getStep(i);
				walkStep[i] = step.getContent();
				Utility.system(TAG, "节点信息："+walkStep[i]);
			}
				
			routeOverlay.setData(route);
			mapView.getOverlays().clear();
			mapView.getOverlays().add(routeOverlay);

			mapView.invalidate();
			
			mapView.getController().animateTo(result.getStart().pt);
			
		}else
		{
			EventHandler.showToast("抱歉，未找到结果！");
		}

	}

	@Override
	public void onGetRGCShareUrlResult(String url, int error) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int error) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {

	}

}
