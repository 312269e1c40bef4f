package com.bea.workshop.common.ui.propeditor.view;

/**
 * Help context ID's for the property sheet view.
 * <p>
 * This interface contains constants only; it is not intended to be implemented
 * or extended.
 * </p>
 */
interface IPropertiesHelpContextIds
{

   /**
    * The view prefix
    */
   public static final String PREFIX = "org.eclipse.ui."; //$NON-NLS-1$

   /**
    * The action context ids.
    */
   public static final String CATEGORIES_ACTION = PREFIX + "properties_categories_action_context"; //$NON-NLS-1$

   /**
    * The full id is "org.eclipse.ui.properties_defaults_action_context". DefaultsAction registers
    * it with the workbench help system.
    */
   public static final String DEFAULTS_ACTION = PREFIX + "properties_defaults_action_context"; //$NON-NLS-1$

   public static final String COPY_PROPERTY_ACTION = PREFIX + "properties_copy_action_context"; //$NON-NLS-1$

   /**
    * The view context id for the property sheet view.
    */
   public static final String PROPERTY_SHEET_VIEW = PREFIX + "property_sheet_view_context"; //$NON-NLS-1$

}
