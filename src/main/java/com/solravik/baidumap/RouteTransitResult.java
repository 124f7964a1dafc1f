/*
 * Wraps a transit route result and does all its work in the constructor. It copies each plan into
 * an array and precomputes, per plan, a route/line description, the distance as a Float and a
 * chain of bus titles ending in "目标地点". The getters index these arrays by plan number, so an index
 * outside 0 to plan count minus one throws.
 */
package com.solravik.baidumap;

import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;

public class RouteTransitResult {

	public MKTransitRouteResult m_transitroute = null;
	MKTransitRoutePlan[] m_transitRoutePlan = null;
	String[] bustitle = null;
	String[] routedescripe = null;
	Float[] distance = null;
	int m_routenum;
	int m_routeplannum;
	int m_linenum;

	public RouteTransitResult(MKTransitRouteResult route) {
		this.m_transitroute = route;
		// The plan count sizes every per-plan array, so all of them share the same indexes.
		m_routeplannum = m_transitroute.getNumPlan();
		m_transitRoutePlan = new MKTransitRoutePlan[m_routeplannum];
		routedescripe = new String[m_routeplannum];
		distance = new Float[m_routeplannum];
		bustitle = new String[m_routeplannum];
		for (int i = 0; i < m_routeplannum; i++) {
			m_transitRoutePlan[i] = m_transitroute.getPlan(i);

		}
		
		getRoutePlanDesc();
	}
	public String[] getbustitle() {
		return bustitle;
	}
	public MKTransitRoutePlan getMKTransitRoutePlan(int index) {
		return m_transitRoutePlan[index];
	}
	public Float getDistance(int index){
		return distance[index];
	}
	public String getRouteDescripe(int index){
		return routedescripe[index];
	}
	private void getRoutePlanDesc() {

		for (int i = 0; i < m_routeplannum; i++) {

			routedescripe[i] = "";
			distance[i] = (float) m_transitroute.getPlan(i).getDistance();

			int j = 0;
			// Alternates routes and lines, each on its own line; a plan with 3 routes gives
			// route0, line0, route1, line1 and then route2. The objects are appended through their
			// toString().
			for (j = 0; j < m_transitroute.getPlan(i).getNumRoute() - 1; j++) {
				routedescripe[i] += m_transitroute.getPlan(i).getRoute(j);
				routedescripe[i] += "\n";
				routedescripe[i] += m_transitroute.getPlan(i).getLine(j);
				routedescripe[i] += "\n";
			}
			// After the loop, j equals getNumRoute() - 1, so this appends the last route, which
			// has no line after it.
			routedescripe[i] += m_transitroute.getPlan(i).getRoute(j);
			routedescripe[i] += "\n";
		}
		for(int i=0;i<m_routeplannum;i++){
			bustitle[i]="";
for(int j=0;j<m_transitroute.getPlan(i).getNumLines();j++){				
	String temp = m_transitroute.getPlan(i).getLine(j).getTitle();
	int index = temp.indexOf("(");
	// Takes the title text before the first "(" and adds "->"; lines "A(x)" and "B(y)" give
	// "A->B->目标地点".
	String tt = temp.substring(0,index);
	bustitle[i] += tt;
	bustitle[i] += "->";
}
bustitle[i]+="目标地点";
		}
	}
}
