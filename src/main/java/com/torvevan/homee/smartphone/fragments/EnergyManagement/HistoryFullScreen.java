/*
 * Shows the power history of one energy manager in a full-screen line chart, one period at a time,
 * starting at `from` and paged backwards or forwards with the two arrow buttons. onActivityCreated
 * looks up the node's attributes, decides whether a battery is present, builds two fixed groups of
 * chart series (production and consumption) and asks for the histories.
 * getAttributeHistoryForAttribute returns a locally stored history or requests it, and the
 * websocket receiver fills the history fields as answers arrive. Once all needed histories for the
 * current `from` are present, processAttributeHistories merges them by timestamp, turns the rows
 * into entries and shows the group chosen by isProduction. The history fields are shared between
 * the request path, the receiver and the buttons, which null them before each new request.
 */
package com.torvevan.homee.smartphone.fragments.EnergyManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.elements.EnergyChartElement;
import com.torvevan.homee.smartphone.helperclasses.DashboardManager;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributeHistorys;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.AttributeHistoryData;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment whose view fields are null until onActivityCreated calls getLayouts, so no method that
 * touches views may run before that.
 */
public class HistoryFullScreen extends Fragment{
    /**
     * Inflated layout from onCreateView; getLayouts reads every view from it, so it must be set
     * before onActivityCreated runs.
     */
    View rootview;
    //Layouts
    TextView timeOverViewText;
    /**
     * The two arrow images change between enabled and disabled drawables, while clicks are taken
     * by the surrounding layouts, not by these images.
     */
    ImageView buttonNext, buttonBack, inAndOutputGridImage, savedEnergyImage;
    public LineChart lineChart;
    /**
     * The battery level and saved-energy rows are hidden by setBatteryLayouts when no battery is
     * found; the arrow layouts carry the click listeners and their enabled state.
     */
    RelativeLayout batteryLevelLayout,savedEnergyLayout,backButtonLayout,nextButtonLayout;
    /**
     * Legend text views that onValueSelected fills with the values at the touched time and
     * onNothingSelected empties; chartLabel shows the touched time and is moved horizontally to
     * the touched point.
     */
    TextView consumptionValue,directConsumptionValue,powerFromPVValue,powerFromGridValue,batteryLevelValue,powerFromBatteryValue,savedEnergyText,inAndOutputGridText,chartLabel;
    //Chart Settings
    int chartTimeInterval=1;
    /**
     * All three are Unix seconds. `from` is the start of the shown period; latestFrom is today's
     * local midnight and earliestFrom the midnight seven days before. chartTimeInterval is
     * assigned nowhere else in this class, so every step is one day.
     */
    long from=0,earliestFrom=0,latestFrom=0;

    /**
     * Static, so one value is shared by every instance; it is read from History once in
     * onActivityCreated and picks both the LineData shown and the legend wording.
     */
    public static boolean isProduction=true;
    /**
     * Production series; the two battery series stay null unless hasBattery was true when
     * prepareDataSets ran.
     */
    LineDataSet production_powerToGridDataSet,production_directlyConsumptedPowerDataSet,production_powerToBatteryDataSet,production_batteryLevelDataSet,production_powerFromPVDataSet,production_consumptionDataSet;
    /**
     * Rebuilt by each prepareDataSets call; hasBattery is static as well and must be set before
     * prepareDataSets and yAxisRightSettings run, since both read it.
     */
    static LineData productionLineChartData;
    static boolean hasBattery;

    /**
     * Consumption counterparts of the production series, with the same labels so that
     * onValueSelected works on either group.
     */
    LineDataSet consumption_powerFromGridDataSet,consumption_directlyConsumptedPowerDataSet,consumption_powerFromBatteryDataSet,consumption_batteryLevelDataSet,consumption_powerFromPVDataSet,consumption_consumptionDataSet;
    static LineData consumptionLineChartData;


    /**
     * Found among all locally stored nodes by DashboardManager; when it is null every attribute
     * field below stays null.
     */
    Node energyManagerNode;
    //Current Attribute Values
    public Attribute powerLoad,powerPV,powerInputGrid,powerOutputGrid,powerOutputBattery,powerInputBattery,powerBatteryLevel;
    //History
    AttributeHistory powerPVHistory=null,powerLoadHistory=null,powerInputGridHistory=null,powerOutputGridHistory=null,powerBatteryInputHistory=null,powerBatteryOutputHistory=null,powerBatteryLevelHistory=null;



    /**
     * Only inflates the layout; all view lookups wait for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_energymanagement_history_fullscreen, container, false);
        return rootview;
    }

    /**
     * Order matters here: attributes are looked up before isBattery reads them, views before the
     * legend setup, hasBattery before the axis and series setup, and `from` before the first
     * history request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chooses between the production and consumption view for the whole life of this screen.
        isProduction = History.getProductionBoolean();
        //get energy manager node
        energyManagerNode= DashboardManager.getEnergyManagerNode(APILocalData.getAPILocalDataReference(getContext()).getNodes());



        // Makes onCreateOptionsMenu add the close button. The receiver registered next is
        // unregistered again in onDestroy.
        setHasOptionsMenu(true);


        //register Broadcast Receiver
        getActivity().registerReceiver(notificationsFromWebsocketsBroadcastReceiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER));


        //get Energy Manager Attributes
        if(energyManagerNode!=null) {
            // Each lookup uses the attribute-type number that addAttributeHistoryData later maps
            // to a field of EnergyChartElement.
            powerLoad = Functions.getSpecialAttribute(energyManagerNode, 267);
            powerPV = Functions.getSpecialAttribute(energyManagerNode, 266);
            powerInputGrid = Functions.getSpecialAttribute(energyManagerNode, 265);
            powerOutputGrid = Functions.getSpecialAttribute(energyManagerNode, 264);

            // Battery attributes; their current values decide hasBattery in isBattery.
            powerOutputBattery = Functions.getSpecialAttribute(energyManagerNode, 268);
            powerInputBattery = Functions.getSpecialAttribute(energyManagerNode, 269);
            powerBatteryLevel = Functions.getSpecialAttribute(energyManagerNode, 273);
        }


        //get Layouts
        getLayouts();

        //check Battery
        hasBattery=isBattery();
        // Without a battery the level row and the saved-energy row are removed from the legend.
        setBatteryLayouts(hasBattery);


        //set ImageResources
        if (hasBattery) {
            // With a battery the saved-energy row gets its icon and the default wording, which
            // onNothingSelected restores in production mode.
            savedEnergyImage.setBackgroundResource(R.drawable.energy_legend_battery);
            savedEnergyText.setText(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_SAVEDENERGY);
        }


        //grid image
        inAndOutputGridImage.setBackgroundResource(R.drawable.energy_legend_gridinput);

        //grid text
        inAndOutputGridText.setText(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_FEDENERGY);

        //set Chart settings
        lineChartSettings();
        // Axis setup reads hasBattery to hide the right axis, so it has to come after the battery
        // check.
        setYandXAxis();
        // Creates empty series that processAttributeHistories later fills through setValues.
        prepareDataSets();

        //get date
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getTimeZone())));
        // Truncates now to midnight in the home's time zone from the settings, not the device's.
        // Example: 14:37 local becomes 00:00 of the same day, and dividing by 1000 turns
        // milliseconds into seconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        from=calendar.getTimeInMillis()/1000;

        //set earliestFrom and latestFrom
        calendar.add(Calendar.DATE,-7);

        // Seven calendar days before today's midnight; usually 604800 seconds earlier, but
        // Calendar keeps local midnight across a daylight-saving change.
        earliestFrom= calendar.getTimeInMillis()/1000;
        // The newest period that may be shown is today's; the next arrow is disabled when `from`
        // equals it.
        latestFrom=from;

        //get start time from intent
        from=getActivity().getIntent().getLongExtra("from",0);
        // `from` was just replaced by the caller's "from" extra (0 if the intent has none). Only
        // the next arrow is checked against latestFrom here; the back image is set to its enabled
        // form.
        nextButtonLayout.setEnabled(from==latestFrom?false:true);
        buttonNext.setBackground(getResources().getDrawable(from==latestFrom?R.drawable.next_disabled:R.drawable.next));
        buttonBack.setBackground(getResources().getDrawable(R.drawable.prev));

        // Shows the weekday and date of the period start in the home's time zone.
        timeOverViewText.setText(getDayOfWeek(from,getContext()));

        // Steps `from` back by one period, updates both arrows and the date label, and requests
        // the histories for the new start.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Clear values from lineChart
                if (lineChart != null) {
                    // Clearing the chart shows "..." until processAttributeHistories sets new data
                    // or the too-little-data text.
                    lineChart.clear();
                    lineChart.notifyDataSetChanged();
                    lineChart.setNoDataText("...");
                }


                //remove history values
                powerPVHistory=null;
                // Nulling every history makes the readiness checks in requestAttributeHistories
                // and in the receiver wait only for histories of the new `from`.
                powerLoadHistory=null;
                powerInputGridHistory=null;
                powerOutputGridHistory=null;
                //remove battery history value
                powerBatteryInputHistory=null;
                powerBatteryOutputHistory=null;
                powerBatteryLevelHistory=null;

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getTimeZone())));
                // `from` is stored in seconds, while Calendar works in milliseconds.
                calendar.setTimeInMillis(from*1000);
                //Calculate Values
                if(chartTimeInterval==1){
                    // Interval 1 steps one day, 2 steps 7 days and 3 steps 31 days. Any other
                    // value leaves from unchanged, so the same period is requested again.
                    calendar.add(Calendar.DAY_OF_YEAR,-1);
                    // Adding to DAY_OF_YEAR rolls over months and years and keeps local midnight.
                    // Example: 1 January 00:00 minus one day gives 31 December 00:00 of the year
                    // before.
                    from=calendar.getTimeInMillis()/1000;
                }else if(chartTimeInterval==2){
                    calendar.add(Calendar.DAY_OF_YEAR,-7);
                    from=calendar.getTimeInMillis()/1000;
                }else if(chartTimeInterval==3){
                    calendar.add(Calendar.DAY_OF_YEAR,-31);
                    from=calendar.getTimeInMillis()/1000;
                }


                //backButton off or on
                backButtonLayout.setEnabled(from==earliestFrom?false:true);
                //nextButton off or on
                nextButtonLayout.setEnabled(from==latestFrom?false:true);



                //button images
                if(backButtonLayout.isEnabled()){

                    // The arrows switch off only on exact equality with earliestFrom or
                    // latestFrom. Example: starting at latestFrom T, seven back presses give T
                    // minus seven days, which equals earliestFrom and disables back.
                    buttonBack.setBackground(getResources().getDrawable(R.drawable.prev));

                        // Next is enabled unless `from` equals latestFrom, and its image follows
                        // that state.
                        if(nextButtonLayout.isEnabled()){
                            buttonNext.setBackground(getResources().getDrawable(R.drawable.next));
                        }else {
                            buttonNext.setBackground(getResources().getDrawable(R.drawable.next_disabled));
                        }
                }
                else {
                    buttonBack.setBackground(getResources().getDrawable(R.drawable.prev_disabled));
                }


                // The label and the request both use the updated `from`.
                timeOverViewText.setText(getDayOfWeek(from,getContext()));
                //request historys
                requestAttributeHistories();

            }
        });

        // Mirror of the back handler: clears the chart and histories, steps `from` forward and
        // requests the new histories.
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Clear values from lineChart
                if (lineChart != null) {
                    lineChart.clear();
                    lineChart.notifyDataSetChanged();
                    lineChart.setNoDataText("...");
                }

                //remove history values
                powerPVHistory=null;
                powerLoadHistory=null;
                powerInputGridHistory=null;
                powerOutputGridHistory=null;
                //remove battery history value
                powerBatteryInputHistory=null;
                powerBatteryOutputHistory=null;
                powerBatteryLevelHistory=null;

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getTimeZone())));
                calendar.setTimeInMillis(from*1000);

                if(chartTimeInterval==1){
                    // One day forward; for interval 2 and 3 the steps are 7 and 31 days, and any
                    // other interval leaves `from` unchanged.
                    calendar.add(Calendar.DAY_OF_YEAR,1);
                    from=calendar.getTimeInMillis()/1000;
                }else if(chartTimeInterval==2){
                    calendar.add(Calendar.DAY_OF_YEAR,7);
                    from=calendar.getTimeInMillis()/1000;
                }else if(chartTimeInterval==3){
                    calendar.add(Calendar.DAY_OF_YEAR,31);
                    from=calendar.getTimeInMillis()/1000;
                }


                //backButton off or on
                backButtonLayout.setEnabled(from==earliestFrom?false:true);
                //nextButton off or on
                nextButtonLayout.setEnabled(from==latestFrom?false:true);



                //button images
                if(nextButtonLayout.isEnabled()){
                    // Next keeps its enabled image while `from` is still below latestFrom; the
                    // back image is then chosen from its own state.
                    buttonNext.setBackground(getResources().getDrawable(R.drawable.next));
                    if(backButtonLayout.isEnabled()){
                        buttonBack.setBackground(getResources().getDrawable(R.drawable.prev));
                    }
                    else {
                        buttonBack.setBackground(getResources().getDrawable(R.drawable.prev_disabled));
                    }
                }
                else {
                    buttonNext.setBackground(getResources().getDrawable(R.drawable.next_disabled));
                }




                // Updates the date label and requests histories for the new start.
                timeOverViewText.setText(getDayOfWeek(from,getContext()));
                //request historys
                requestAttributeHistories();

            }
        });




        //request historys
        requestAttributeHistories();
    }

    /**
     * Binds every view field from rootview; it must run after onCreateView and before any method
     * that uses these fields.
     */
    public void getLayouts(){
        timeOverViewText=rootview.findViewById(R.id.energymanagement_history_day_overview);
        buttonBack=rootview.findViewById(R.id.energymanagement_history_button_back);
        buttonNext=rootview.findViewById(R.id.energymanagement_history_button_next);

        // The chart view that all chart setup and data calls use.
        lineChart=rootview.findViewById(R.id.chart1);

        batteryLevelLayout=rootview.findViewById(R.id.fragment_energy_management_history_battery_level_layout);
        savedEnergyLayout=rootview.findViewById(R.id.fragment_energy_management_history_saved_energy_layout);

        savedEnergyImage=rootview.findViewById(R.id.fragment_energy_management_history_battery_input_image);
        savedEnergyText=rootview.findViewById(R.id.fragment_energy_management_history_battery_input_text);

        inAndOutputGridImage=rootview.findViewById(R.id.fragment_energy_management_history_input_grid_image);
        inAndOutputGridText=rootview.findViewById(R.id.fragment_energy_management_history_input_grid_text);

        consumptionValue=rootview.findViewById(R.id.fragment_energy_management_history_consumption_text_value);
        directConsumptionValue=rootview.findViewById(R.id.fragment_energy_management_history_direct_consum_text_value);
        powerFromPVValue=rootview.findViewById(R.id.fragment_energy_management_history_pv_production_text_value);
        powerFromGridValue=rootview.findViewById(R.id.fragment_energy_management_history_input_grid_text_value);
        batteryLevelValue=rootview.findViewById(R.id.fragment_energy_management_history_batterylevel_text_value);
        powerFromBatteryValue=rootview.findViewById(R.id.fragment_energy_management_history_battery_input_text_value);
        chartLabel=rootview.findViewById(R.id.energymanagement_history_chart_view_text_label);

        nextButtonLayout=rootview.findViewById(R.id.energymanagement_history_button_next_layout);
        backButtonLayout=rootview.findViewById(R.id.energymanagement_history_button_back_layout);

        // Arrow backgrounds start empty and are assigned by onActivityCreated right after this
        // call.
        buttonNext.setBackground(null);
        buttonBack.setBackground(null);
    }



    /**
     * Formats a start time in seconds as "weekday, dd.MM.yyyy" in the home's time zone with the
     * device locale. Example: with an English locale and UTC, from = 0 gives "Thursday,
     * 01.01.1970".
     */
    public static String getDayOfWeek(long from, Context context) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));



        // Seconds are multiplied by 1000 because Date takes milliseconds.
        return sdf.format(new Date(from*1000));
    }



    //PREPARE THE DATASETS FOR PRODUCTION AND CONSUMPTION CHARTS
    //////////////////////////////////////////////////////////////////////
    public void prepareDataSets(){


        ///////////////////PRODUCTION DATASETS///////////////////////
        List<Entry> production_lineChartValues1=new ArrayList<>();
        // All production series start on one shared empty entry list; processAttributeHistories
        // later gives each series its own list through setValues.
        List<ILineDataSet> production_dataSets=new ArrayList<>();

        //1. DATASET: POWER TO GRID DATASET
        production_powerToGridDataSet = new LineDataSet(production_lineChartValues1, "6");
        production_powerToGridDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        production_powerToGridDataSet.setColor(getResources().getColor(R.color.energymanagement_green));
        production_powerToGridDataSet.setFillColor(getResources().getColor(R.color.energymanagement_green));
        // Alpha 255 makes the fill opaque, so each filled series added later hides the parts of
        // earlier ones beneath it; the order of add calls fixes which band stays visible.
        production_powerToGridDataSet.setFillAlpha(255);
        production_powerToGridDataSet.setLineWidth(2f);
        production_powerToGridDataSet.setDrawCircleHole(false);
        production_powerToGridDataSet.setDrawCircles(false);
        production_powerToGridDataSet.setDrawValues(false);
        // Highlighting is switched off on every series except consumption, so touches are resolved
        // on the consumption line.
        production_powerToGridDataSet.setHighlightEnabled(false);
        production_powerToGridDataSet.setDrawFilled(true);
        production_dataSets.add(production_powerToGridDataSet);

        // Battery series exist only with a battery; without one the production group holds four
        // series.
        if(hasBattery){
            //BATTERY
            //2. DATASET: POWER TO BATTERY
            production_powerToBatteryDataSet = new LineDataSet(production_lineChartValues1, "4");
            production_powerToBatteryDataSet.setDrawCircles(false);
            production_powerToBatteryDataSet.setDrawCircleHole(false);
            production_powerToBatteryDataSet.setColor(getResources().getColor(R.color.energymanagement_blue));
            production_powerToBatteryDataSet.setLineWidth(2f);
            production_powerToBatteryDataSet.setDrawValues(false);
            production_powerToBatteryDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            production_powerToBatteryDataSet.setFillColor(getResources().getColor(R.color.energymanagement_blue));
            production_powerToBatteryDataSet.setFillAlpha(255);
            production_powerToBatteryDataSet.setDrawFilled(true);
            production_powerToBatteryDataSet.setHighlightEnabled(false);
            production_dataSets.add(production_powerToBatteryDataSet);
        }



        // 3.DATASET: DIRECTLY CONSUMED POWER
        production_directlyConsumptedPowerDataSet = new LineDataSet(production_lineChartValues1, "2");
        production_directlyConsumptedPowerDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        production_directlyConsumptedPowerDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_gray));
        production_directlyConsumptedPowerDataSet.setFillColor(getResources().getColor(R.color.energymanagement_dark_gray));
        production_directlyConsumptedPowerDataSet.setFillAlpha(255);
        production_directlyConsumptedPowerDataSet.setLineWidth(2f);
        production_directlyConsumptedPowerDataSet.setDrawCircleHole(false);
        production_directlyConsumptedPowerDataSet.setDrawCircles(false);
        production_directlyConsumptedPowerDataSet.setDrawValues(false);
        production_directlyConsumptedPowerDataSet.setHighlightEnabled(false);
        production_directlyConsumptedPowerDataSet.setDrawFilled(true);
        production_dataSets.add(production_directlyConsumptedPowerDataSet);



        // 4.DATASET: SOC DATASET
        if(hasBattery){
            // Battery level is the one unfilled line plotted on the right axis, which
            // yAxisRightSettings fixes to 0–100.
            production_batteryLevelDataSet = new LineDataSet(production_lineChartValues1, "3");
            production_batteryLevelDataSet.setDrawCircles(false);
            production_batteryLevelDataSet.setDrawCircleHole(false);
            production_batteryLevelDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_blue));
            production_batteryLevelDataSet.setLineWidth(2f);
            production_batteryLevelDataSet.setDrawValues(false);
            // The right axis keeps the level apart from the power values on the left axis.
            production_batteryLevelDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            production_batteryLevelDataSet.setHighlightEnabled(false);
            production_dataSets.add(production_batteryLevelDataSet);

        }



        //5. DATASET: POWER FROM PV DATASET
        production_powerFromPVDataSet = new LineDataSet(production_lineChartValues1, "5");
        production_powerFromPVDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        production_powerFromPVDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_green));
        production_powerFromPVDataSet.setLineWidth(2f);
        production_powerFromPVDataSet.setDrawCircleHole(false);
        production_powerFromPVDataSet.setDrawCircles(false);
        production_powerFromPVDataSet.setDrawValues(false);
        production_powerFromPVDataSet.setHighlightEnabled(false);
        production_dataSets.add(production_powerFromPVDataSet);


        // 6. DATASET: CONSUMPTION DATASET
        production_consumptionDataSet = new LineDataSet(production_lineChartValues1, "1");
        production_consumptionDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        production_consumptionDataSet.setColor(getResources().getColor(R.color.energymanagement_black));
        production_consumptionDataSet.setFillColor(getResources().getColor(R.color.energymanagement_black));
        // The highlight colour gets alpha 255*40/100, which in integer arithmetic is 10200/100 =
        // 102.
        production_consumptionDataSet.setHighLightColor(ColorUtils.setAlphaComponent(Color.parseColor("#3A3A3A"),255*40/100));
        production_consumptionDataSet.setHighlightLineWidth(2f);
        // Only the vertical highlight line is drawn at the touched time.
        production_consumptionDataSet.setDrawHorizontalHighlightIndicator(false);
        production_consumptionDataSet.setLineWidth(2f);
        production_consumptionDataSet.setDrawCircleHole(false);
        production_consumptionDataSet.setDrawCircles(false);
        production_consumptionDataSet.setDrawValues(false);
        // With a battery the production LineData holds six series, otherwise four.
        production_dataSets.add(production_consumptionDataSet);

        //LAST LINE OF PRODUCTION DATASET
        productionLineChartData = new LineData(production_dataSets);









        ////////////////////////////////////////////////////////

        ///////////////////CONSUMPTION DATASETS///////////////////////
        List<Entry> consumption_lineChartValues1=new ArrayList<>();
        // Separate empty list and series list, so the consumption group shares no objects with the
        // production group.
        List<ILineDataSet> consumption_dataSets=new ArrayList<>();

        //1. DATASET: POWER FROM GRID DATASET
        consumption_powerFromGridDataSet = new LineDataSet(consumption_lineChartValues1, "6");
        consumption_powerFromGridDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        consumption_powerFromGridDataSet.setColor(getResources().getColor(R.color.energymanagement_yellow));
        consumption_powerFromGridDataSet.setFillColor(getResources().getColor(R.color.energymanagement_yellow));
        consumption_powerFromGridDataSet.setFillAlpha(255);
        consumption_powerFromGridDataSet.setLineWidth(2f);
        consumption_powerFromGridDataSet.setDrawCircleHole(false);
        consumption_powerFromGridDataSet.setDrawCircles(false);
        consumption_powerFromGridDataSet.setDrawValues(false);
        consumption_powerFromGridDataSet.setHighlightEnabled(false);
        consumption_powerFromGridDataSet.setDrawFilled(true);
        consumption_dataSets.add(consumption_powerFromGridDataSet);


        // Battery discharge and level series exist only with a battery, as in the production
        // group.
        if(hasBattery){
            //BATTERY

            // 2.DATASET: POWER FROM BATTERY DATASET
            consumption_powerFromBatteryDataSet = new LineDataSet(consumption_lineChartValues1, "4");
            consumption_powerFromBatteryDataSet.setDrawCircles(false);
            consumption_powerFromBatteryDataSet.setDrawCircleHole(false);
            consumption_powerFromBatteryDataSet.setColor(getResources().getColor(R.color.energymanagement_blue));
            consumption_powerFromBatteryDataSet.setLineWidth(2f);
            consumption_powerFromBatteryDataSet.setDrawValues(false);
            consumption_powerFromBatteryDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            consumption_powerFromBatteryDataSet.setFillColor(getResources().getColor(R.color.energymanagement_blue));
            consumption_powerFromBatteryDataSet.setFillAlpha(255);
            consumption_powerFromBatteryDataSet.setDrawFilled(true);
            consumption_powerFromBatteryDataSet.setHighlightEnabled(false);
            consumption_dataSets.add(consumption_powerFromBatteryDataSet);

        }
        // 3.DATASET: DIRECTLY CONSUMED POWER
        consumption_directlyConsumptedPowerDataSet = new LineDataSet(consumption_lineChartValues1, "2");
        consumption_directlyConsumptedPowerDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        consumption_directlyConsumptedPowerDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_gray));
        consumption_directlyConsumptedPowerDataSet.setFillColor(getResources().getColor(R.color.energymanagement_dark_gray));
        consumption_directlyConsumptedPowerDataSet.setFillAlpha(255);
        consumption_directlyConsumptedPowerDataSet.setLineWidth(2f);
        consumption_directlyConsumptedPowerDataSet.setDrawCircleHole(false);
        consumption_directlyConsumptedPowerDataSet.setDrawCircles(false);
        consumption_directlyConsumptedPowerDataSet.setDrawValues(false);
        consumption_directlyConsumptedPowerDataSet.setHighlightEnabled(false);
        consumption_directlyConsumptedPowerDataSet.setDrawFilled(true);
        consumption_dataSets.add(consumption_directlyConsumptedPowerDataSet);



        // 4.DATASET: SOC DATASET
        if(hasBattery) {
            // Same right-axis level line as in the production group.
            consumption_batteryLevelDataSet = new LineDataSet(consumption_lineChartValues1, "3");
            consumption_batteryLevelDataSet.setDrawCircles(false);
            consumption_batteryLevelDataSet.setDrawCircleHole(false);
            consumption_batteryLevelDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_blue));
            consumption_batteryLevelDataSet.setLineWidth(2f);
            consumption_batteryLevelDataSet.setDrawValues(false);
            consumption_batteryLevelDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            consumption_batteryLevelDataSet.setHighlightEnabled(false);
            consumption_dataSets.add(consumption_batteryLevelDataSet);

        }


        //5. DATASET: POWER FROM PV DATASET
        consumption_powerFromPVDataSet = new LineDataSet(consumption_lineChartValues1, "5");
        consumption_powerFromPVDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        consumption_powerFromPVDataSet.setColor(getResources().getColor(R.color.energymanagement_dark_green));
        consumption_powerFromPVDataSet.setLineWidth(2f);
        consumption_powerFromPVDataSet.setDrawCircleHole(false);
        consumption_powerFromPVDataSet.setDrawCircles(false);
        consumption_powerFromPVDataSet.setDrawValues(false);
        consumption_powerFromPVDataSet.setHighlightEnabled(false);
        consumption_dataSets.add(consumption_powerFromPVDataSet);


        // 6. DATASET: CONSUMPTION DATASET
        consumption_consumptionDataSet = new LineDataSet(consumption_lineChartValues1, "1");
        consumption_consumptionDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        consumption_consumptionDataSet.setColor(getResources().getColor(R.color.energymanagement_black));
        consumption_consumptionDataSet.setFillColor(getResources().getColor(R.color.energymanagement_black));
        consumption_consumptionDataSet.setHighLightColor(ColorUtils.setAlphaComponent(Color.parseColor("#3A3A3A"),255*40/100));
        consumption_consumptionDataSet.setHighlightLineWidth(2f);
        consumption_consumptionDataSet.setDrawHorizontalHighlightIndicator(false);
        consumption_consumptionDataSet.setLineWidth(2f);
        consumption_consumptionDataSet.setDrawCircleHole(false);
        consumption_consumptionDataSet.setDrawCircles(false);
        consumption_consumptionDataSet.setDrawValues(false);
        consumption_dataSets.add(consumption_consumptionDataSet);

        //LAST LINE OF CONSUMPTION DATASET
        consumptionLineChartData = new LineData(consumption_dataSets);

    }


    /////REQUEST HISTORY DATA
    public void requestAttributeHistories(){

        //GET HISTORYS FROM LOCAL DATABASE
        powerPVHistory=getAttributeHistoryForAttribute(powerPV,chartTimeInterval,true);
        // Each call also sends a request for an attribute whose history is not stored yet, so
        // requests go out even when some other histories were found.
        powerLoadHistory=getAttributeHistoryForAttribute(powerLoad,chartTimeInterval,true);
        powerInputGridHistory=getAttributeHistoryForAttribute(powerInputGrid,chartTimeInterval,true);
        powerOutputGridHistory=getAttributeHistoryForAttribute(powerOutputGrid,chartTimeInterval,true);
        // Battery histories are requested only with a battery, so their fields stay null without
        // one.
        if(hasBattery) {
            //BATTERY ATTRIBUTEHISTORYS
            powerBatteryInputHistory = getAttributeHistoryForAttribute(powerInputBattery, chartTimeInterval, true);
            powerBatteryOutputHistory = getAttributeHistoryForAttribute(powerOutputBattery, chartTimeInterval, true);
            powerBatteryLevelHistory = getAttributeHistoryForAttribute(powerBatteryLevel, chartTimeInterval, true);
        }

        // Drawing happens here only when every needed history is already stored. Example: without
        // a battery and with 3 of 4 found, nothing is drawn now and the receiver completes the set
        // when the fourth answer arrives.
        if(!hasBattery&&powerPVHistory!=null&&powerLoadHistory!=null&&powerInputGridHistory!=null&&powerOutputGridHistory!=null){
            processAttributeHistories();
        }else if(hasBattery&&powerPVHistory!=null&&powerLoadHistory!=null&&powerInputGridHistory!=null&&powerOutputGridHistory!=null&&powerBatteryInputHistory!=null&&powerBatteryOutputHistory!=null&&powerBatteryLevelHistory!=null) {
            processAttributeHistories();
        }





    }

    /**
     * Updates a shared-preferences entry for the attribute and interval, then searches the stored
     * histories for one with the wanted interval and a start equal to the field `from`, not a
     * parameter. Returns null if none matches, and then sends a request for that start only when
     * requestIfNotFound is true.
     */
    public AttributeHistory getAttributeHistoryForAttribute(Attribute _attribute, int selectedTimeinterval, boolean requestIfNotFound){
        //Request history data if necesary


        HelperFunctionsForAttributeHistorys.addOrUpdateKeyValueObjectToAttributeHistorySharedPref(energyManagerNode, _attribute, selectedTimeinterval, getContext());

        // All locally stored histories of this attribute, for any start and span.
        List<AttributeHistory> attributeHistorys=APILocalData.getAPILocalDataReference(getContext()).getAttributeHistorysForOneAttribute(_attribute);
        AttributeHistory returnHistory=null;

        for(AttributeHistory attributeHistory:attributeHistorys){
            // The span from getFrom to getTill is classified by the helper; a match needs both the
            // same interval class and the exact start.
            if(HelperFunctionsForAttributeHistorys.getChartTimeInterval(attributeHistory.getFrom(),attributeHistory.getTill())==selectedTimeinterval){
                if(attributeHistory.getFrom()==from){
                    returnHistory=attributeHistory;
                    break;
                }
            }
        }

        // The delayed reload in the receiver passes false, so a history still missing there stays
        // null without a new request.
        if(returnHistory==null&&requestIfNotFound) {
            HelperFunctionsForAttributeHistorys.requestHistoryDataWithStartTime(_attribute, selectedTimeinterval, from, getContext());
        }

        return returnHistory;
    }


    ///////BROADCAST RECEIVER FOR WEBSOCKET MESSAGES RECEIVED
    ////////////////////////////////////////
    ////////////////////////////////////////
    public BroadcastReceiver notificationsFromWebsocketsBroadcastReceiver = new BroadcastReceiver() {
        // Websocket broadcasts arrive here; only payload messages of the attribute-history type
        // are handled, and each one fills the history field whose attribute ID matches.
        @Override
        public void onReceive(Context context, Intent intent) {
            //RECEIVE JSON STRING FROM WEBSOCKETS CONNECTION FOR PAYLOAD
            try {
                if(intent.getAction().equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)) {
                    // The empty default makes a broadcast without a message type fail the payload
                    // check below.
                    String websocketMessageTypeString = intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");
                    if(websocketMessageTypeString!=null&&websocketMessageTypeString.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)){
                        //processPayloadNotification
                        int websocketMessageType = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                        // Parses the payload JSON into an AttributeHistory.
                        JSONObjectBuilder jsonObjectBuilder = new JSONObjectBuilder();
                        //attribute history message
                        if (websocketMessageType == APICoreCommunication.MESSAGE_TYPE_ATTRIBUTE_HISTORY) {
                            //GET DATA FROM HISTORY MESSAGE
                            final AttributeHistory attributeHistory = jsonObjectBuilder.createAttributeHistory(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                            //COMPARE IF ATTRIBUTEHISTORY-from IS THE SAME
                            if (attributeHistory.getFrom() != from) {
                                // Answers for another start, such as one for a period left by a
                                // button press, are dropped.
                                return;
                            }

                            // The first attribute with a matching ID wins; a history for an
                            // unknown attribute changes no field but still reaches the
                            // completeness check.
                            if (powerPV.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerPVHistory = attributeHistory;
                            } else if (powerLoad.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerLoadHistory = attributeHistory;
                            } else if (powerInputGrid.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerInputGridHistory = attributeHistory;
                            } else if (powerOutputGrid.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerOutputGridHistory = attributeHistory;
                            } else if (powerInputBattery.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerBatteryInputHistory = attributeHistory;
                            } else if (powerOutputBattery.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerBatteryOutputHistory = attributeHistory;
                            } else if (powerBatteryLevel.getAttributeID() == attributeHistory.getAttributeID()) {
                                powerBatteryLevelHistory = attributeHistory;
                            }

                            // Same readiness rule as requestAttributeHistories in one condition:
                            // && binds tighter than ||, so the three battery checks count only
                            // when hasBattery is true.
                            if(powerPVHistory!=null&&powerLoadHistory!=null&&powerInputGridHistory!=null&&powerOutputGridHistory!=null&&(!hasBattery||powerBatteryInputHistory!=null&&powerBatteryOutputHistory!=null&&powerBatteryLevelHistory!=null)){
                                // With more than two PV points the merged data is drawn at once;
                                // with two or fewer it waits 1000 ms and rebuilds all histories
                                // from local data before drawing.
                                if (powerPVHistory.getHistoryData().size() > 2) {
                                    processAttributeHistories();
                                } else {
                                    // Handler() is bound to the current thread's looper, so the
                                    // reload runs on the thread that delivered the broadcast.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //reload historys from local data before processing
                                            powerPVHistory=getAttributeHistoryForAttribute(powerPV,1,false);
                                            // The reload always uses interval 1 and sends no
                                            // requests; a history still missing stays null.
                                            powerLoadHistory=getAttributeHistoryForAttribute(powerLoad,1,false);
                                            powerInputGridHistory=getAttributeHistoryForAttribute(powerInputGrid,1,false);
                                            powerOutputGridHistory=getAttributeHistoryForAttribute(powerOutputGrid,1,false);
                                            if(hasBattery){
                                                powerBatteryInputHistory=getAttributeHistoryForAttribute(powerInputBattery,1,false);
                                                powerBatteryOutputHistory=getAttributeHistoryForAttribute(powerOutputBattery,1,false);
                                                powerBatteryLevelHistory=getAttributeHistoryForAttribute(powerBatteryLevel,1,false);
                                            }
                                            processAttributeHistories();
                                        }
                                    },1000);
                                }
                            }



                        }
                    }
                }
            }catch (Exception e){
                // Any exception, parse errors included, is logged and swallowed, so one bad
                // message does not end the receiver.
                Log.e("NodeInfoScreen","Websocket Broadcast receiver Exception",e);
            }

        }
    };

    /**
     * Merges all histories into rows keyed by timestamp, drops incomplete rows as well as the
     * first and last row, builds entries for both groups and attaches one group to the chart.
     */
    public void processAttributeHistories(){
        //Compare Histories and find same timestamps
        ArrayList<EnergyChartElement> list=new ArrayList<EnergyChartElement>();

        //PROCESS THE ENERGY-EFFICIENCY-CHART-HISTORY

        addAttributeHistoryData(list,powerPVHistory,powerPV);
        // Each call adds to or completes rows in `list`; rows stay in the order their timestamp
        // was first seen, so PV timestamps come first.
        addAttributeHistoryData(list,powerLoadHistory,powerLoad);
        addAttributeHistoryData(list,powerInputGridHistory,powerInputGrid);
        addAttributeHistoryData(list,powerOutputGridHistory,powerOutputGrid);

        if(hasBattery) {
            //ADD BATTERY HISTORY IF AVAILABLE
            addAttributeHistoryData(list, powerBatteryInputHistory, powerInputBattery);
            addAttributeHistoryData(list,powerBatteryOutputHistory,powerOutputBattery);
            addAttributeHistoryData(list,powerBatteryLevelHistory,powerBatteryLevel);
        }

        //elements with a missing value
        List<EnergyChartElement> elementsToRemove=new ArrayList<EnergyChartElement>();
        // A field still equal to Float.MAX_VALUE is treated as having no value at that timestamp,
        // and such rows are collected for removal.
        for(EnergyChartElement element:list){

            if(!hasBattery&&(element.getPowerPVValue()==Float.MAX_VALUE||element.getPowerLoadValue()==Float.MAX_VALUE||element.getPowerInputGridValue()==Float.MAX_VALUE||element.getPowerOutputGridValue()==Float.MAX_VALUE)){
                elementsToRemove.add(element);
            }else if(hasBattery&&(element.getPowerPVValue()==Float.MAX_VALUE||element.getPowerLoadValue()==Float.MAX_VALUE||element.getPowerInputGridValue()==Float.MAX_VALUE||element.getPowerOutputGridValue()==Float.MAX_VALUE||element.getPowerInputBatteryValue()==Float.MAX_VALUE||element.getPowerOutputBatteryValue()==Float.MAX_VALUE||element.getPowerBatteryLevel()==Float.MAX_VALUE)){
                elementsToRemove.add(element);
            }

        }


        //delete first value
        if(list.size()>0)
            list.remove(0);

        //delete last value
        if(list.size()>0)
            list.remove(list.size()-1);

        // The first and last rows are removed before the incomplete ones, and removeAll ignores
        // rows already gone. Example: 10 rows with one incomplete in the middle leave 7; if the
        // incomplete row was the first, 8 remain.
        list.removeAll(elementsToRemove);


        // Nothing usable is left, so the chart shows the too-little-data text; the series keep
        // their earlier entries.
        if(list.size()==0){
            lineChart.clear();
            lineChart.setData(null);
            lineChart.notifyDataSetChanged();
            lineChart.setNoDataText(getString(R.string.ERROR_CHARTS_TOOLITTLEDATA));
            return;
        }

        XAxis xAxis = lineChart.getXAxis();

        // The x axis spans the whole requested period of the PV history, so missing data at the
        // end leaves empty space on the right.
        xAxis.setAxisMinimum(powerPVHistory.getFrom());
        xAxis.setAxisMaximum(powerPVHistory.getTill());

        /////// ///////////////////////DATASET VALUES/////////////////////////////////
        //PRODUCTION DATASETS
        List<Entry> values_production_powerToGrid=new ArrayList<>();
        List<Entry> values_production_powerToBattery=new ArrayList<>();
        List<Entry> values_production_powerFromPV=new ArrayList<>();
        List<Entry> values_production_consumption=new ArrayList<>();
        List<Entry> values_production_directlyConsumptedPower=new ArrayList<>();
        List<Entry> values_production_batteryLevel=new ArrayList<>();

        //CONSUMPTION DATASETS
        List<Entry> values_consumption_powerFromGrid=new ArrayList<>();
        List<Entry> values_consumption_powerFromBattery=new ArrayList<>();
        List<Entry> values_consumption_powerFromPV=new ArrayList<>();
        List<Entry> values_consumption_consumption=new ArrayList<>();
        List<Entry> values_consumption_batteryLevel=new ArrayList<>();

        for (EnergyChartElement singleChartElement : list) {

            //STANDARD
            long valueTimestamp=singleChartElement.getTimestamp();
            float value_powerInputGrid=singleChartElement.getPowerInputGridValue();
            float value_powerOutputGrid=singleChartElement.getPowerOutputGridValue();
            float value_powerPV=singleChartElement.getPowerPVValue();
            // Each Entry takes x = timestamp, y = the height drawn and data = the value
            // onValueSelected prints; for grid and battery series y and data differ.
            float value_powerLoad=singleChartElement.getPowerLoadValue();

            //direct consumption
            float value_powerDirectlyConsumted=value_powerPV<value_powerLoad?value_powerPV:value_powerLoad;
            // Direct consumption is min(PV, load), and PV counted into consumption is PV only when
            // PV < load. Example: PV 300, load 500 gives 300 and 300; PV 800, load 500 gives 500
            // and 0. The consumption grid entry then has y = output grid + that PV share, e.g. 200
            // + 300 = 500, with data 200.
            float value_powerConsumptionFromPV=value_powerPV<value_powerLoad?value_powerPV:0;

            //PRODUCTION POWER TO GRID DATASET
            values_production_powerToGrid.add(new Entry(valueTimestamp,value_powerPV,value_powerInputGrid));

            //CONSUMPTION POWER FROM GRID DATASET
            values_consumption_powerFromGrid.add(new Entry(valueTimestamp,value_powerOutputGrid+value_powerConsumptionFromPV,value_powerOutputGrid));

            //PRODUCTION DIRECTLY CONSUMPTED POWER
            values_production_directlyConsumptedPower.add(new Entry(valueTimestamp, value_powerDirectlyConsumted, value_powerDirectlyConsumted));

            //CONSUMPTION PV VALUES
            values_consumption_powerFromPV.add(new Entry(valueTimestamp,value_powerPV,value_powerPV));

            //PRODUCTION PV VALUES
            values_production_powerFromPV.add(new Entry(valueTimestamp,value_powerPV,value_powerPV));

            //CONSUMPTION POWER LOAD
            values_consumption_consumption.add(new Entry(valueTimestamp,value_powerLoad,value_powerLoad));

            //PRODUCTION POWER LOAD
            values_production_consumption.add(new Entry(valueTimestamp,value_powerLoad,value_powerLoad));


            // Battery entries: the charge band is drawn at load plus input when input > 0, else 0
            // (load 500, input 150 gives y 650, data 150); the discharge band sits on the PV share
            // when PV < load (300 + 100 = 400), else at the output alone.
            if(hasBattery) {
                //PRODUCTION BATTERY LEVEL
                values_production_batteryLevel.add(new Entry(valueTimestamp, singleChartElement.getPowerBatteryLevel(), singleChartElement.getPowerBatteryLevel()));

                //CONSUMPTION BATTERY LEVEL
                values_consumption_batteryLevel.add(new Entry(valueTimestamp, singleChartElement.getPowerBatteryLevel(), singleChartElement.getPowerBatteryLevel()));


                //PRODUCTION POWER BATTERY DATASET
                values_production_powerToBattery.add(new Entry(valueTimestamp, singleChartElement.getPowerInputBatteryValue() > 0 ? value_powerLoad + singleChartElement.getPowerInputBatteryValue() : 0, singleChartElement.getPowerInputBatteryValue()));

                //CONSUMPTION POWER FROM BATTERY
                values_consumption_powerFromBattery.add(new Entry(valueTimestamp, value_powerPV < value_powerLoad ? value_powerConsumptionFromPV + singleChartElement.getPowerOutputBatteryValue() : singleChartElement.getPowerOutputBatteryValue(), singleChartElement.getPowerOutputBatteryValue()));
            }


        }
        ////////////Set Entrys/////////////////////////////////
        //PRODUCTION DATASETS
        production_powerToGridDataSet.setValues(values_production_powerToGrid);
        // Both groups are filled on every call, and the consumption view reuses the production
        // direct-consumption entries; only the group chosen by isProduction is attached below.
        production_directlyConsumptedPowerDataSet.setValues(values_production_directlyConsumptedPower);
        production_powerFromPVDataSet.setValues(values_production_powerFromPV);
        production_consumptionDataSet.setValues(values_production_consumption);

        //CONSUMPTION DATASETS
        consumption_powerFromGridDataSet.setValues(values_consumption_powerFromGrid);
        consumption_directlyConsumptedPowerDataSet.setValues(values_production_directlyConsumptedPower);
        consumption_powerFromPVDataSet.setValues(values_consumption_powerFromPV);
        consumption_consumptionDataSet.setValues(values_consumption_consumption);

        // Battery series exist only when hasBattery was true in prepareDataSets.
        if(hasBattery){
            //PRODUCTION BATTERY DATASETS
            production_powerToBatteryDataSet.setValues(values_production_powerToBattery);
            production_batteryLevelDataSet.setValues(values_production_batteryLevel);

            //CONSUMPTION BATTERY DATASETS
            consumption_powerFromBatteryDataSet.setValues(values_consumption_powerFromBattery);
            consumption_batteryLevelDataSet.setValues(values_consumption_batteryLevel);
        }





        //clear chart before setting new data
       lineChart.clear();


        // Switching the view needs isProduction changed and this method run again.
        if (isProduction) {
            setLineChart(lineChart, productionLineChartData);
        } else {
            setLineChart(lineChart, consumptionLineChartData);
        }
    }
    ////////////////////////////////////////
    ////////////////////////////////////////

    public void setLineChart(LineChart lineChart, LineData lineData){

        // Attaches the data; the calls after it refresh both the data's ranges and the chart.
        if(lineChart!=null) {
            lineChart.setData(lineData);
        }

        // notifyDataChanged recomputes the LineData bounds from the new entries, then the chart
        // recalculates its own layout.
        lineChart.getData().notifyDataChanged();
        lineChart.notifyDataSetChanged();

        // A new listener replaces the old one on every call.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // All power values use the PV attribute's unit; the battery level uses its own
                // unit.
                String unit=powerPV.getUnit();

                // chartLabel shows the touched time and is moved to the touched pixel.
                chartLabel.setText(History.getSelectedTime(e.getX(),getContext()));
                chartLabel.setX(h.getXPx());

                // For each series, finds the entry at the touched x and prints its data value,
                // rounded to a whole number, into the legend row picked by the series label.
                for(ILineDataSet set : lineChart.getData().getDataSets()) {

                    Entry entry=set.getEntryForXValue(e.getX(), 0);

                    if(set.getLabel().equalsIgnoreCase("1")){
                        //consumption
                        int value=(int) Functions.round(Float.valueOf(entry.getData().toString()),0);
                        consumptionValue.setText(String.valueOf(value)+" "+unit);

                    }else if(set.getLabel().equalsIgnoreCase("2")){
                        //direct consumption
                        int value=(int)Functions.round(Float.valueOf(entry.getData().toString()),0);
                        directConsumptionValue.setText(String.valueOf(value)+" "+unit);
                    }else if(set.getLabel().equalsIgnoreCase("3")){
                        //charge level
                        int value=(int)Functions.round(Float.valueOf(entry.getData().toString()),0);
                        // Level and battery-flow views are checked for null before use.
                        if(batteryLevelValue!=null)
                            batteryLevelValue.setText(String.valueOf(value)+" "+Functions.decodeUTF(powerBatteryLevel.getUnit()));


                    }else if(set.getLabel().equalsIgnoreCase("4")){
                        //power to or from battery
                        int value=(int)Functions.round(Float.valueOf(entry.getData().toString()),0);
                        if(powerFromBatteryValue!=null)
                            powerFromBatteryValue.setText(String.valueOf(value)+" "+unit);

                    }else if(set.getLabel().equalsIgnoreCase("5")){
                        //power from pv
                        int value=(int)Functions.round(Float.valueOf(entry.getData().toString()),0);

                        powerFromPVValue.setText(String.valueOf(value)+" "+unit);

                    }else if(set.getLabel().equalsIgnoreCase("6")){
                        //power to or from grid
                        int value=(int)Functions.round(Float.valueOf(entry.getData().toString()),0);
                        powerFromGridValue.setText(String.valueOf(value)+" "+unit);

                    }


                }

                // While a point is selected the grid and battery rows describe the flow direction
                // of the current view; onNothingSelected puts the period wording back.
                if(isProduction){
                    inAndOutputGridText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_POWERTOGRID));
                    if(hasBattery)
                        savedEnergyText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_POWERTOBATTERY));
                }else{
                    inAndOutputGridText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_POWERFROMGRID));
                    if(hasBattery)
                        savedEnergyText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_POWERFROMBATTERY));
                }
            }

            @Override
            public void onNothingSelected() {

                // Clearing the selection empties the value texts; the battery views are cleared
                // only with a battery.
                consumptionValue.setText("");
                directConsumptionValue.setText("");
                powerFromPVValue.setText("");
                powerFromGridValue.setText("");

                chartLabel.setText(" ");
                if(hasBattery){
                    batteryLevelValue.setText("");
                    powerFromBatteryValue.setText("");
                }



                // Production mode restores the wording set in onActivityCreated; consumption mode
                // uses its own wording.
                if(isProduction){
                    inAndOutputGridText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_FEDENERGY));
                    if(hasBattery)
                        savedEnergyText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_SAVEDENERGY));

                }else{
                    inAndOutputGridText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_OBTAINEDFROMGRID));
                    if(hasBattery)
                        savedEnergyText.setText(getString(R.string.DASHBOARD_SMART_ENERGYMANAGEMENT_GRAPH_LEGEND_OBTAINEDFROMBATTERY));
                }
            }
        });
    }


    /**
     * Finds or creates the row with each data point's exact timestamp and stores the value in the
     * field for the attribute's type. A null history or attribute adds nothing, and battery types
     * are ignored without a battery.
     */
    public void addAttributeHistoryData(ArrayList<EnergyChartElement> list,AttributeHistory attributeHistory, Attribute attribute){
        if(attributeHistory==null||attribute==null)
            return;

        List<AttributeHistoryData> historyData=attributeHistory.getHistoryData();

        for(AttributeHistoryData attributeHistoryData:historyData){
            long timestamp=attributeHistoryData.getTime();

            EnergyChartElement singleChartElement=null;

            // Linear search by exact timestamp: points one second apart land in different rows,
            // each of which then lacks values and is removed later.
            for(EnergyChartElement element:list){
                if(element.getTimestamp()==timestamp){
                    singleChartElement=element;
                    break;
                }
            }

            // Rows for new timestamps are appended to the end of the list.
            if(singleChartElement==null){
                singleChartElement=new EnergyChartElement();
                singleChartElement.setTimestamp(attributeHistoryData.getTime());
                list.add(singleChartElement);
            }


            //attribute types: 267 load, 266 pv, 265 input grid, 264 output grid, 273 battery level, 269 input battery, 268 output battery
            if(attribute.getAttributeType()==267){
                singleChartElement.setPowerLoadValue(attributeHistoryData.getValue());
            }else if(attribute.getAttributeType()==266){
                singleChartElement.setPowerPVValue(attributeHistoryData.getValue());
            }else if(attribute.getAttributeType()==265){
                singleChartElement.setPowerInputGridValue(attributeHistoryData.getValue());
            }else if(attribute.getAttributeType()==264){
                singleChartElement.setPowerOutputGridValue(attributeHistoryData.getValue());
            }else if(hasBattery&&attribute.getAttributeType()==273){
                singleChartElement.setPowerBatteryLevel(attributeHistoryData.getValue());
            }else if(hasBattery&&attribute.getAttributeType()==269){
                singleChartElement.setPowerInputBatteryValue(attributeHistoryData.getValue());
            }else if(hasBattery&&attribute.getAttributeType()==268){
                singleChartElement.setPowerOutputBatteryValue(attributeHistoryData.getValue());
            }

        }
    }


    /**
     * A battery counts as present when any of the three battery attributes exists and reads above
     * 0. An attribute that is null or reads exactly 0 does not count.
     */
    public boolean isBattery(){

        if((powerOutputBattery!=null&&powerOutputBattery.getCurrentValue()>0)||(powerInputBattery!=null&&powerInputBattery.getCurrentValue()>0)||(powerBatteryLevel!=null&&powerBatteryLevel.getCurrentValue()>0))
            return true;

        return false;
    }

    /**
     * GONE also frees the space of the hidden rows.
     */
    public void setBatteryLayouts(boolean battery){
        if(battery) {
            batteryLevelLayout.setVisibility(View.VISIBLE);
            savedEnergyLayout.setVisibility(View.VISIBLE);
        }else {
            batteryLevelLayout.setVisibility(View.GONE);
            savedEnergyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The legend is disabled because the series labels are keys, not text; pinch scaling works on
     * both axes, while double-tap zoom is off.
     */
    public void lineChartSettings() {

        lineChart.setDrawGridBackground(false);
        lineChart.setTouchEnabled(true);

        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(true);

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        lineChart.setNoDataText("...");
        // The no-data text ("..." while loading) uses the node main colour.
        lineChart.setNoDataTextColor(getResources().getColor(R.color.node_main_color));


    }
    /**
     * Applies the settings of the x axis and both y axes.
     */
    public void setYandXAxis() {

        //X Axis setup
        xAxisSettings(lineChart.getXAxis());

        yAxisLeftSettings(lineChart.getAxisLeft());

        yAxisRightSettings(lineChart.getAxisRight());



    }


    /**
     * X values are Unix seconds; labels come from MyValueFormatter.
     */
    public void xAxisSettings(XAxis xAxis){

        //x axis setup
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.node_main_color));
        xAxis.setAxisLineColor(getResources().getColor(R.color.node_main_color));
        xAxis.setTextSize(12f);
        xAxis.setAxisLineWidth(2f);
        xAxis.setDrawGridLines(true);
        // true forces exactly five evenly spaced labels between the axis limits set in
        // processAttributeHistories.
        xAxis.setLabelCount(5,true);
        // Keeps the first and last labels inside the chart edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new MyValueFormatter());

    }


    /**
     * The left axis holds all power series and starts at 0.
     */
    public void yAxisLeftSettings(YAxis yAxis){

        //Y axis left setup
        yAxis.setAxisMinimum(0);
        yAxis.setTextColor(getResources().getColor(R.color.node_main_color));
        yAxis.setAxisLineColor(getResources().getColor(R.color.node_main_color));
        yAxis.setTextSize(12f);
        yAxis.setAxisLineWidth(2f);
        yAxis.setDrawGridLines(false);
        // Granularity 1 keeps steps between axis labels from going below 1.
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);

    }

    /**
     * The right axis holds the battery level, fixed to 0–100.
     */
    public void yAxisRightSettings(YAxis yAxis){

        //Y axis right setup
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(100);
        yAxis.setAxisLineWidth(2f);
        yAxis.setDrawGridLines(true);
        yAxis.setTextColor(getResources().getColor(R.color.energymanagement_dark_blue));
        yAxis.setAxisLineColor(getResources().getColor(R.color.energymanagement_dark_blue));
        yAxis.setTextSize(12f);
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);

        // Without a battery the range collapses to 0 and the axis line is transparent and zero
        // width.
        if(!hasBattery){
            yAxis.setAxisMaximum(0);
            yAxis.setAxisLineWidth(0f);
            yAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        }

    }

    /**
     * Unregisters the receiver registered in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(notificationsFromWebsocketsBroadcastReceiver);
    }

    /**
     * Adds the close button to the action bar; this runs because onActivityCreated calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_with_fullscreen_close_button, menu);

        MenuItem closeButton = menu.findItem(R.id.actionbar_fullscreen_close_button);

        closeButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Finishes the host activity, which closes the full-screen chart.
                getActivity().finish();

                // Returns false, so the click is not marked as consumed.
                return false;
            }
        });
    }
}
