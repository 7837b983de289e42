package com.ralvenex.unite.axess.utilities;

import android.content.Context;

import com.ralvenex.unite.axess.R;

/**
 * Helper to convert filter ids to a readable "String".
 */
public final class ToStringMapper {
	
	/**
	 * Resource id to text label mapper for filter prio.
	 * @param prio The prio for which to present a string label.
	 * @param context 	The Application Context.
	 * @return The filter prio text label.
	 */
	public static String mapFilterPriority(int prio, Context context) {	
		// Only 1 to 4 have a label; the context is read only for those, and any other value
		// returns "" even when it is null.
		String prioStr = "";
		switch (prio) {
		case 1:
			prioStr = context.getString(R.string.filter_by_prio_alarm);
			break;
		case 2:
			prioStr = context.getString(R.string.filter_by_prio_high);
			break;
		case 3:
			prioStr = context.getString(R.string.filter_by_prio_normal);
			break;
		case 4:
			prioStr = context.getString(R.string.filter_by_prio_low);
			break;
			
		default:
			break;
		}
		
		return prioStr;
	}

	/**
	 * Resource id to text label mapper for filter status.
	 * @param status The status for which to present a string label.
	 * @param context 	The Application Context.
	 * @return The filter status text label.
	 */
	public static String mapFilterStatus(int status, Context context) {
		// Only 1 and 2 have a label; any other value, including 0, returns "" without reading the
		// context.
		String statusStr = "";
		switch (status) {
		case 1:
			statusStr = context.getString(R.string.filter_by_status_waiting);
			break;
		case 2:
			statusStr = context.getString(R.string.filter_by_status_answered);
			break;

		default:
			break;
		}
		
		return statusStr;
	}
	
	/**
	 * Resource id to text label mapper for filter category.
	 * @param category The category for which to present a string label.
	 * @param context 	The Application Context.
	 * @return The filter category text label.
	 */
	public static String mapFilterCategory(int category, Context context) {
		
		// Ids are the numeric categories noted after each case. Unmapped values such as 21,
		// negatives, or anything from 48 up other than 119 return "" and leave the context unread.
		String categoryStr = "";
		switch (category) {
		case 0:
			// 0 has its own label rather than falling to the empty default.
			categoryStr = context.getString(R.string.filter_by_category_uncategorized);
			break;
		case 1: //dashboard.category.systemMonitoring
			categoryStr = context.getString(R.string.filter_by_category_monitoring);
			break;
		case 2: //dashboard.category.fire
			categoryStr = context.getString(R.string.filter_by_category_fire);
			break;
		case 3: //dashboard.category.labAlarm
			categoryStr = context.getString(R.string.filter_by_category_lab);
			break;
		case 4: //dashboard.category.xRayAlarm
			categoryStr = context.getString(R.string.filter_by_category_xray);
			break;
		case 5: //dashboard.category.vital
			// Label resource names need not match the category name; 5 (vital) uses the personal
			// label.
			categoryStr = context.getString(R.string.filter_by_category_personal);
			break;
		case 6: //dashboard.category.nurseCall
			categoryStr = context.getString(R.string.filter_by_category_nurse_call);
			break;
		case 7: //dashboard.category.assistanceCall
			categoryStr = context.getString(R.string.filter_by_category_assistance_call);
			break;
		case 8: //dashboard.category.lavatoryCall
			categoryStr = context.getString(R.string.filter_by_category_lavatory_call);
			break;
		case 9: //dashboard.category.emergencyCall
			categoryStr = context.getString(R.string.filter_by_category_emergency);
			break;
		case 10: //dashboard.category.serviceCall
			categoryStr = context.getString(R.string.filter_by_category_service_call);
			break;
		case 11: //dashboard.category.doctorCall
			categoryStr = context.getString(R.string.filter_by_category_medical_call);
			break;
		case 12: //dashboard.category.pmTechnical
			categoryStr = context.getString(R.string.filter_by_category_pm_technical);
			break;
		// A switch matches by value, so the position of 119 among the low ids has no effect on
		// lookup.
		case 119: //dashboard.category.codeBlue
			categoryStr = context.getString(R.string.filter_by_category_code_blue);
			break;
		case 13: //dashboard.category.codeA
			categoryStr = context.getString(R.string.filter_by_category_a);
			break;
		case 14: //dashboard.category.codeB
			categoryStr = context.getString(R.string.filter_by_category_b);
			break;
		case 15: //dashboard.category.codeC
			categoryStr = context.getString(R.string.filter_by_category_c);
			break;
		case 16: //dashboard.category.codeD
			categoryStr = context.getString(R.string.filter_by_category_d);
			break;
		case 17: //dashboard.category.codeE
			categoryStr = context.getString(R.string.filter_by_category_e);
			break;
		// 18 and 19 (codeA1, codeB1) use the code_a and code_b labels, while 13 and 14 (codeA,
		// codeB) use the plain a and b labels; keep the two pairs apart.
		case 18: //dashboard.category.codeA1
			categoryStr = context.getString(R.string.filter_by_category_code_a);
			break;
		case 19: //dashboard.category.codeB1
			categoryStr = context.getString(R.string.filter_by_category_code_b);
			break;
		case 20: //dashboard.category.task
			categoryStr = context.getString(R.string.filter_by_category_task);
			break;
		case 22: //dashboard.category.bloodFiltration
			categoryStr = context.getString(R.string.filter_by_category_blood_filtration);
			break;
		case 23: //dashboard.category.bloodGasAnalyzer
			categoryStr = context.getString(R.string.filter_by_category_blood_gas_analyzer);
			break;
		case 24: //dashboard.category.anesthesiaDeviceUnit
			categoryStr = context.getString(R.string.filter_by_category_anesthesia_deliver_unit);
			break;
		case 25: //dashboard.category.incubator
			categoryStr = context.getString(R.string.filter_by_category_incubator);
			break;
		case 26: //dashboard.category.infusionPump
			categoryStr = context.getString(R.string.filter_by_category_infusion_pump);
			break;
		case 27: //dashboard.category.ventilator
			categoryStr = context.getString(R.string.filter_by_category_ventilator);
			break;
		case 28: //dashboard.category.heartLungMachine
			categoryStr = context.getString(R.string.filter_by_category_heart_lung_machine);
			break;
		case 29: //dashboard.category.bed
			categoryStr = context.getString(R.string.filter_by_category_bed);
			break;
		case 30: //dashboard.category.scale
			categoryStr = context.getString(R.string.filter_by_category_scale);
			break;
		case 31: //dashboard.category.syringePump
			categoryStr = context.getString(R.string.filter_by_category_syringe);
			break;
		case 32: //dashboard.category.volumetricPump
			categoryStr = context.getString(R.string.filter_by_category_volumetric);
			break;
		case 33: //dashboard.category.enteralPump
			categoryStr = context.getString(R.string.filter_by_category_enteral);
			break;
		case 34: //dashboard.category.catheterFillEquipment
			// 34 (catheterFillEquipment) uses the balloon label.
			categoryStr = context.getString(R.string.filter_by_category_balloon);
			break;
		case 35: //dashboard.category.thermoblanket
			categoryStr = context.getString(R.string.filter_by_category_thermo);
			break;
		case 36: //dashboard.category.clinicalDecisionSupport
			categoryStr = context.getString(R.string.filter_by_category_clinical_decision);
			break;
		case 37: //dashboard.category.serviceCallRTLSPushButton1
			categoryStr = context.getString(R.string.filter_by_category_push_button_1);
			break;
		case 38: //dashboard.category.serviceCallRTLSPushButton2 
			categoryStr = context.getString(R.string.filter_by_category_push_button_2);
			break;
		case 39: //dashboard.category.positionEventRTLS
			categoryStr = context.getString(R.string.filter_by_category_rtls);
			break;
		case 40: //dashboard.category.positionEventZone
			categoryStr = context.getString(R.string.filter_by_category_zone);
			break;
		case 41: //dashboard.category.temperature
			categoryStr = context.getString(R.string.filter_by_category_temperature);
			break;
		case 42: //dashboard.category.workflow
			categoryStr = context.getString(R.string.filter_by_category_workflow);
			break;
		// Workflow ids 43 to 47 map in order to labels 1 to 5; 42 has the plain workflow label.
		case 43: //dashboard.category.workflow1
			categoryStr = context.getString(R.string.filter_by_category_workflow_1);
			break;
		case 44: //dashboard.category.workflow2
			categoryStr = context.getString(R.string.filter_by_category_workflow_2);
			break;
		case 45: //dashboard.category.workflow3
			categoryStr = context.getString(R.string.filter_by_category_workflow_3);
			break;
		case 46: //dashboard.category.workflow4
			categoryStr = context.getString(R.string.filter_by_category_workflow_4);
			break;
		case 47: //dashboard.category.workflow5
			categoryStr = context.getString(R.string.filter_by_category_workflow_5);
			break;

		default:
			break;
		}
		
		return categoryStr;
	}
	
	private ToStringMapper() {}

}
