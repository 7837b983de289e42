/*
 * Translates alert categories between text tags and integer ids, in both directions. getIdFromTag
 * compares a tag case-insensitively against each private Name constant in turn and returns the
 * paired public Id constant. getTagFromId compares an int against each Id and returns the Name in
 * its stored spelling. Unmatched input on either side falls back to the DEFAULT pair (0 and
 * "Default"), so neither method throws or returns null. Passing a tag through both methods
 * therefore yields its canonical spelling: "nursecall" becomes 6 and then "NurseCall".
 */
package com.ralvenex.unitecommon.elements;

public final class AlertCategory {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private AlertCategory() {
    }

    /**
     * Checks one tag after another and returns at the first match. Each Name string is distinct
     * even ignoring case, so the order of the checks never changes the result. The parameter holds
     * a tag, not an id. A miss costs one comparison per category before DEFAULT is returned.
     */
    public static int getIdFromTag(String id) {
        // A null argument makes every equalsIgnoreCase call false, so null falls through to
        // Id.DEFAULT rather than throwing.
        if (Name.MONITORING.equalsIgnoreCase(id))
            return Id.MONITORING;
        if (Name.FIRE.equalsIgnoreCase(id))
            return Id.FIRE;
        if (Name.LAB.equalsIgnoreCase(id))
            return Id.LAB;
        if (Name.X_RAY.equalsIgnoreCase(id))
            return Id.X_RAY;
        // The match is on the whole string, ignoring case only: "code blue" gives 119, but
        // "CodeBlue" (no space) gives 0.
        if (Name.CODE_BLUE.equalsIgnoreCase(id))
            return Id.CODE_BLUE;
        if (Name.PERSONAL.equalsIgnoreCase(id))
            return Id.PERSONAL;
        if (Name.NURSE_CALL.equalsIgnoreCase(id))
            return Id.NURSE_CALL;
        if (Name.ASSISTANCE_CALL.equalsIgnoreCase(id))
            return Id.ASSISTANCE_CALL;
        if (Name.LAVATORY_CALL.equalsIgnoreCase(id))
            return Id.LAVATORY_CALL;
        if (Name.EMERGENCY.equalsIgnoreCase(id))
            return Id.EMERGENCY;
        if (Name.SERVICE_CALL.equalsIgnoreCase(id))
            return Id.SERVICE_CALL;
        if (Name.MEDICAL_CALL.equalsIgnoreCase(id))
            return Id.MEDICAL_CALL;
        if (Name.PM_TECHNICAL.equalsIgnoreCase(id))
            return Id.PM_TECHNICAL;
        if (Name.CATEGORY_A.equalsIgnoreCase(id))
            return Id.CATEGORY_A;
        if (Name.CATEGORY_B.equalsIgnoreCase(id))
            return Id.CATEGORY_B;
        if (Name.CATEGORY_C.equalsIgnoreCase(id))
            return Id.CATEGORY_C;
        if (Name.CATEGORY_D.equalsIgnoreCase(id))
            return Id.CATEGORY_D;
        if (Name.CATEGORY_E.equalsIgnoreCase(id))
            return Id.CATEGORY_E;
        if (Name.CODE_A.equalsIgnoreCase(id))
            return Id.CODE_A;
        if (Name.CODE_B.equalsIgnoreCase(id))
            return Id.CODE_B;
        if (Name.TASK.equalsIgnoreCase(id))
            return Id.TASK;
        if (Name.FAILURE.equalsIgnoreCase(id))
            return Id.FAILURE;
        if (Name.BLOOD_FILTRATION.equalsIgnoreCase(id))
            return Id.BLOOD_FILTRATION;
        // The Name and Id constants here are spelled differently, but they form a pair: "Blood gas
        // analyzer" maps to 23.
        if (Name.BLOOD_GAS_ANALYZER.equalsIgnoreCase(id))
            return Id.BLOOD_GAS_ANALYSER;
        if (Name.ANESTHESIA_DELIVER_UNIT.equalsIgnoreCase(id))
            return Id.ANESTHESIA_DELIVER_UNIT;
        if (Name.HEART_LUNG_MACHINE.equalsIgnoreCase(id))
            return Id.HEART_LUNG_MACHINE;
        if (Name.INCUBATOR.equalsIgnoreCase(id))
            return Id.INCUBATOR;
        if (Name.INFUSION_PUMP.equalsIgnoreCase(id))
            return Id.INFUSION_PUMP;
        if (Name.VENTILATOR.equalsIgnoreCase(id))
            return Id.VENTILATOR;
        // The tag is just "Bed", so "Bed alerts" would not match and would return 0.
        if (Name.BED_ALERTS.equalsIgnoreCase(id))
            return Id.BED;
        if (Name.SCALE.equalsIgnoreCase(id))
            return Id.SCALE;
        if (Name.VOLUMETRIC_PUMP.equalsIgnoreCase(id))
            return Id.VOLUMETRIC_PUMP;
        if (Name.ENTERAL_PUMP.equalsIgnoreCase(id))
            return Id.ENTERAL_PUMP;
        if (Name.BALLOON_PUMP.equalsIgnoreCase(id))
            return Id.BALLOON_PUMP;
        // "Thermoregulation device" maps to 35; the shorter "Thermoregulation" does not match.
        if (Name.THERMO_REGULATION_UNIT.equalsIgnoreCase(id))
            return Id.THERMOREGULATION;
        if (Name.CLINICAL_DECISION.equalsIgnoreCase(id))
            return Id.CLINICAL_DECISION;
        if (Name.SYRINGE_PUMP.equalsIgnoreCase(id))
            return Id.SYRINGE_PUMP;
        if (Name.RTLS.equalsIgnoreCase(id))
            return Id.RTLS;
        if (Name.TEMPERATURE.equalsIgnoreCase(id))
            return Id.TEMPERATURE;
        if (Name.ZONE.equalsIgnoreCase(id))
            return Id.ZONE;
        if (Name.PUSH_BUTTON_1.equalsIgnoreCase(id))
            return Id.PUSH_BUTTON_1;
        if (Name.PUSH_BUTTON_2.equalsIgnoreCase(id))
            return Id.PUSH_BUTTON_2;
        // A whole-string comparison, so "Workflow 1" skips this check and is matched by the next
        // one, giving 43, not 42.
        if (Name.WORKFLOW.equalsIgnoreCase(id))
            return Id.WORKFLOW;
        if (Name.WORKFLOW_1.equalsIgnoreCase(id))
            return Id.WORKFLOW_1;
        if (Name.WORKFLOW_2.equalsIgnoreCase(id))
            return Id.WORKFLOW_2;
        if (Name.WORKFLOW_3.equalsIgnoreCase(id))
            return Id.WORKFLOW_3;
        if (Name.WORKFLOW_4.equalsIgnoreCase(id))
            return Id.WORKFLOW_4;
        if (Name.WORKFLOW_5.equalsIgnoreCase(id))
            return Id.WORKFLOW_5;

        // Also reached for the literal tag "Default", since Name.DEFAULT is never compared; it
        // gives 0 either way.
        return Id.DEFAULT;
    }

    /**
     * Mirrors getIdFromTag with int equality. Every Id value used here is distinct, so checking
     * CODE_BLUE last has no effect on the result.
     */
    public static String getTagFromId(int code) {
        if (Id.MONITORING == code)
            return Name.MONITORING;
        if (Id.FIRE == code)
            return Name.FIRE;
        if (Id.LAB == code)
            return Name.LAB;
        if (Id.X_RAY == code)
            return Name.X_RAY;
        if (Id.PERSONAL == code)
            return Name.PERSONAL;
        if (Id.NURSE_CALL == code)
            return Name.NURSE_CALL;
        if (Id.ASSISTANCE_CALL == code)
            return Name.ASSISTANCE_CALL;
        if (Id.LAVATORY_CALL == code)
            return Name.LAVATORY_CALL;
        if (Id.EMERGENCY == code)
            return Name.EMERGENCY;
        if (Id.SERVICE_CALL == code)
            return Name.SERVICE_CALL;
        if (Id.MEDICAL_CALL == code)
            return Name.MEDICAL_CALL;
        if (Id.PM_TECHNICAL == code)
            return Name.PM_TECHNICAL;
        if (Id.CATEGORY_A == code)
            return Name.CATEGORY_A;
        if (Id.CATEGORY_B == code)
            return Name.CATEGORY_B;
        if (Id.CATEGORY_C == code)
            return Name.CATEGORY_C;
        if (Id.CATEGORY_D == code)
            return Name.CATEGORY_D;
        if (Id.CATEGORY_E == code)
            return Name.CATEGORY_E;
        if (Id.CODE_A == code)
            return Name.CODE_A;
        if (Id.CODE_B == code)
            return Name.CODE_B;
        if (Id.TASK == code)
            return Name.TASK;
        if (Id.FAILURE == code)
            return Name.FAILURE;
        if (Id.BLOOD_FILTRATION == code)
            return Name.BLOOD_FILTRATION;
        if (Id.BLOOD_GAS_ANALYSER == code)
            return Name.BLOOD_GAS_ANALYZER;
        if (Id.ANESTHESIA_DELIVER_UNIT == code)
            return Name.ANESTHESIA_DELIVER_UNIT;
        if (Id.HEART_LUNG_MACHINE == code)
            return Name.HEART_LUNG_MACHINE;
        if (Id.INCUBATOR == code)
            return Name.INCUBATOR;
        if (Id.INFUSION_PUMP == code)
            return Name.INFUSION_PUMP;
        if (Id.VENTILATOR == code)
            return Name.VENTILATOR;
        if (Id.BED == code)
            return Name.BED_ALERTS;
        if (Id.SCALE == code)
            return Name.SCALE;
        if (Id.VOLUMETRIC_PUMP == code)
            return Name.VOLUMETRIC_PUMP;
        if (Id.ENTERAL_PUMP == code)
            return Name.ENTERAL_PUMP;
        if (Id.BALLOON_PUMP == code)
            return Name.BALLOON_PUMP;
        if (Id.THERMOREGULATION == code)
            return Name.THERMO_REGULATION_UNIT;
        if (Id.CLINICAL_DECISION == code)
            return Name.CLINICAL_DECISION;
        if (Id.SYRINGE_PUMP == code)
            return Name.SYRINGE_PUMP;
        if (Id.RTLS == code)
            return Name.RTLS;
        if (Id.TEMPERATURE == code)
            return Name.TEMPERATURE;
        if (Id.ZONE == code)
            return Name.ZONE;
        if (Id.PUSH_BUTTON_1 == code)
            return Name.PUSH_BUTTON_1;
        if (Id.PUSH_BUTTON_2 == code)
            return Name.PUSH_BUTTON_2;
        if (Id.WORKFLOW == code)
            return Name.WORKFLOW;
        if (Id.WORKFLOW_1 == code)
            return Name.WORKFLOW_1;
        if (Id.WORKFLOW_2 == code)
            return Name.WORKFLOW_2;
        if (Id.WORKFLOW_3 == code)
            return Name.WORKFLOW_3;
        if (Id.WORKFLOW_4 == code)
            return Name.WORKFLOW_4;
        if (Id.WORKFLOW_5 == code)
            return Name.WORKFLOW_5;
        // CODE_BLUE is checked last here but second in getIdFromTag; the position is irrelevant
        // because 119 belongs to no other constant.
        if (Id.CODE_BLUE == code)
            return Name.CODE_BLUE;

        // Returned for Id.DEFAULT, for Id.NOT_SET (-1) and for any id without a name, such as 48
        // through 118 or any negative value.
        return Name.DEFAULT;
    }

    /**
     * Private, so callers reach these strings only through getTagFromId.
     */
    private static final class Name {
        /**
         * getIdFromTag never compares against this string; getTagFromId uses it as the fallback
         * tag.
         */
        public static final String DEFAULT = "Default";
        public static final String MONITORING = "Monitoring";
        public static final String FIRE = "Fire";
        public static final String LAB = "Lab";
        public static final String X_RAY = "Xray";
        /**
         * Contains a space, unlike the call tags such as "NurseCall", so callers must send the
         * space.
         */
        public static final String CODE_BLUE = "Code Blue";
        public static final String PERSONAL = "Personal";
        public static final String NURSE_CALL = "NurseCall";
        public static final String ASSISTANCE_CALL = "AssistanceCall";
        public static final String LAVATORY_CALL = "LavatoryCall";
        public static final String EMERGENCY = "Emergency";
        public static final String SERVICE_CALL = "ServiceCall";
        public static final String MEDICAL_CALL = "MedicalCall";
        public static final String PM_TECHNICAL = "PM Technical";
        public static final String CATEGORY_A = "Category A";
        public static final String CATEGORY_B = "Category B";
        public static final String CATEGORY_C = "Category C";
        public static final String CATEGORY_D = "Category D";
        public static final String CATEGORY_E = "Category E";
        public static final String CODE_A = "Code A";
        public static final String CODE_B = "Code B";
        public static final String TASK = "Task";
        public static final String FAILURE = "Failure";
        public static final String BLOOD_FILTRATION = "Blood filtration";
        public static final String BLOOD_GAS_ANALYZER = "Blood gas analyzer";
        public static final String ANESTHESIA_DELIVER_UNIT = "Anesthesia deliver unit";
        public static final String INCUBATOR = "Incubator";
        public static final String INFUSION_PUMP = "Infusion pump";
        public static final String VENTILATOR = "Ventilator";
        public static final String HEART_LUNG_MACHINE = "Heart lung machine";
        public static final String BED_ALERTS = "Bed";
        public static final String SCALE = "Scale";
        public static final String THERMO_REGULATION_UNIT = "Thermoregulation device";
        /**
         * The tag text differs from the constant name; both directions use the text as written.
         */
        public static final String CLINICAL_DECISION = "CDSS";
        public static final String SYRINGE_PUMP = "Syringe pump";
        public static final String VOLUMETRIC_PUMP = "Volumetric pump";
        /**
         * Paired with Id.ENTERAL_PUMP (33), although the tag text reads "Feeding pump".
         */
        public static final String ENTERAL_PUMP = "Feeding pump";
        public static final String BALLOON_PUMP = "Balloon pump";
        public static final String RTLS = "RTLS alert";
        public static final String ZONE = "Zone";
        public static final String TEMPERATURE = "Temperature";
        public static final String PUSH_BUTTON_1 = "Pushbutton 1";
        public static final String PUSH_BUTTON_2 = "Pushbutton 2";
        public static final String WORKFLOW = "Workflow";
        public static final String WORKFLOW_1 = "Workflow 1";
        public static final String WORKFLOW_2 = "Workflow 2";
        public static final String WORKFLOW_3 = "Workflow 3";
        public static final String WORKFLOW_4 = "Workflow 4";
        public static final String WORKFLOW_5 = "Workflow 5";
    }

    /**
     * Public ids are the values callers store and pass around. Only DEFAULT, 1 to 47 and 119 have
     * tags.
     */
    public static final class Id {
        /**
         * Same value as RANGE_MIN. getIdFromTag never returns it, and getTagFromId maps it to
         * "Default".
         */
        public static final int NOT_SET = -1;
        public static final int RANGE_MIN = -1;
        /**
         * Equals CODE_BLUE, the highest id in use.
         */
        public static final int RANGE_MAX = 119;
        /**
         * The fallback id returned by getIdFromTag for any tag it does not recognise.
         */
        public static final int DEFAULT = 0;
        public static final int MONITORING = 1;
        public static final int FIRE = 2;
        public static final int LAB = 3;
        public static final int X_RAY = 4;
        /**
         * Sits apart from the consecutive run 1 to 47, at the top of the range.
         */
        public static final int CODE_BLUE = 119;
        public static final int PERSONAL = 5;
        public static final int NURSE_CALL = 6;
        public static final int ASSISTANCE_CALL = 7;
        public static final int LAVATORY_CALL = 8;
        public static final int EMERGENCY = 9;
        public static final int SERVICE_CALL = 10;
        public static final int MEDICAL_CALL = 11;
        public static final int PM_TECHNICAL = 12;
        public static final int CATEGORY_A = 13;
        public static final int CATEGORY_B = 14;
        public static final int CATEGORY_C = 15;
        public static final int CATEGORY_D = 16;
        public static final int CATEGORY_E = 17;
        public static final int CODE_A = 18;
        public static final int CODE_B = 19;
        public static final int TASK = 20;
        public static final int FAILURE = 21;
        public static final int BLOOD_FILTRATION = 22;
        public static final int BLOOD_GAS_ANALYSER = 23;
        public static final int ANESTHESIA_DELIVER_UNIT = 24;
        public static final int INCUBATOR = 25;
        public static final int INFUSION_PUMP = 26;
        public static final int VENTILATOR = 27;
        public static final int HEART_LUNG_MACHINE = 28;
        public static final int BED = 29;
        public static final int SCALE = 30;
        public static final int SYRINGE_PUMP = 31;
        public static final int VOLUMETRIC_PUMP = 32;
        public static final int ENTERAL_PUMP = 33;
        public static final int BALLOON_PUMP = 34;
        public static final int THERMOREGULATION = 35;
        public static final int CLINICAL_DECISION = 36;
        public static final int PUSH_BUTTON_1 = 37;
        public static final int PUSH_BUTTON_2 = 38;
        public static final int RTLS = 39;
        public static final int ZONE = 40;
        public static final int TEMPERATURE = 41;
        public static final int WORKFLOW = 42;
        public static final int WORKFLOW_1 = 43;
        public static final int WORKFLOW_2 = 44;
        public static final int WORKFLOW_3 = 45;
        public static final int WORKFLOW_4 = 46;
        /**
         * The last of the consecutive ids; the next id in use is CODE_BLUE at 119.
         */
        public static final int WORKFLOW_5 = 47;
    }
}
