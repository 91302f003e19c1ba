package com.calnera.dataChecker.Rules;

import com.dassault_systemes.parameter_interfaces.IPlmParameter;
import com.dassault_systemes.parameter_interfaces.IPlmParameterUtilities;
import com.dassault_systemes.parameter_interfaces.ParameterInterfacesServices;
import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * 
 * DataCheckerRule for PLM Parameters
 * 
 */
public class PlmParameterPreCompoRule extends DCRule implements IDCRule2 {
	private static final String _M1ID_PATTERN = "^\\d{1,5}(\\.\\d{1,5}){3}\u0024";			// NNNNN.NNNNN.NNNNN.NNNNN
	private static final String _ID = "id";												// SELECT - OBJECT - ID
	private static final String _PID = "physicalid";									// SELECT - OBJECT - PHYSICALID
	private static final String _ACCESS	= "access";										// SELECT - ACCESS - ASSIGNED
    private static final String _PLM_PARAMETER_TYPE = "PlmParameter";					// PLM PARAMETER - TYPE - NAME - INTERNAL
    private static final String _POLICY_ATTR = "policy";								// PLM PARAMETER - POLICY - NAME - INTERNAL
    private static final String _TREEORDER = "TreeOrder";								// PLM PARAMETER - ATTRIBUTE - TREEORDER - INTERNAL
    private static final String _SEQORDER = "Sequence Order";							// PLM PARAMETER - ATTRIBUTE - SEQUENCEORDER - INTERNAL
    private static final String _PARAMUSAGEDESC = "ParameterUsageDescription";			// PLM PARAMETER - ATTRIBUTE - PARAMUSAGEDESC - INTERNAL
    private static final String _AGGR_REL = "ParameterAggregation";						// PARAMETER AGGREGATION - RELATION - NAME - INTERNAL
    private static final String _USAGE_REL = "ParameterUsage";							// PARAMETER USAGE - RELATION - NAME - INTERNAL
	private static final String _AGGREGATION_POLICY = "ParameterAggregation";			// PARAMETER AGGREGATION - POLICY - ATTRIBUTE - INTERNAL
	private static final String _USAGE_POLICY = "Parameter";							// Parameter - POLICY - NAME - INTERNAL
	private static final String _DESCRIPTION = "description";							// SELECT - OBJECT - DESCRIPTION
	private static final String _ODT_DESCRIPTION = "PlmParameterDataCheckerPreCompoMigration";	// DESCRIPTION - TMP ODT MODE - INTERNAL
	private static final String _CHARAC_ITF = "Characteristics";						// CHARACTERISTICS - INTERFACE - NAME - INTERNAL
    private static final String _CHARAC_REL_ITF = "CharacteristicAggregation";			// CHARACTERISTICS - INTERFACE - NAME - INTERNAL
	private static final String _VAULT = "vault";										// PLM PARAMETER - VAULT - NAME - INTERNAL
    private static final String _CREATED = "originated";								// PARAMETER AGGREGATION - RELATION - ORIGINATED - INTERNAL
    
    private static final String _ERR_CURRENT_TO = "ERR_TreeOrder_BO";					// MESSAGE TAG
    private static final String _ERR_NEW_TO = "ERR_TreeOrder_REL";						// MESSAGE TAG
    private static final String _ERR_MESSAGE_TO = "TreeOrder on BO out of date";		// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_POLICY = "ERR_Policy_Incoherent";			// MESSAGE TAG
    private static final String _ERR_NEW_POLICY = "ERR_Policy_Right";					// MESSAGE TAG
    private static final String _ERR_MESSAGE_POLICY = "Incoherent policy";				// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_SO = "ERR_SequenceOrder_BO";				// MESSAGE TAG
    private static final String _ERR_NEW_SO = "ERR_SequenceOrder_REL";					// MESSAGE TAG
    private static final String _ERR_MESSAGE_SO = "SequenceOrder on BO out of date";	// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_PUD = "ERR_ParameterUsageDescription_BO";	// MESSAGE TAG
    private static final String _ERR_NEW_PUD = "ERR_ParameterUsageDescription_REL";		// MESSAGE TAG
    private static final String _ERR_MESSAGE_PUD = "ParameterUsageDescription on BO out of date";	// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_VAULT = "ERR_Vault_BO";					// MESSAGE TAG
    private static final String _ERR_NEW_VAULT = "ERR_Vault_COMP";						// MESSAGE TAG
    private static final String _ERR_MESSAGE_VAULT = "Wrong vault";						// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_IA = "ERR_IA";								// MESSAGE TAG
    private static final String _ERR_MESSAGE_IA = "Incoherent Inherited Access";		// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_ITF = "ERR_Interfaces";					// MESSAGE TAG
    private static final String _ERR_MESSAGE_ITF = "Interfaces not allowed on compositional relationships";		// ERROR MESSAGE
    
    private static final String _ERR_CURRENT_FROMPID = "ComposerPID_";					// MESSAGE TAG - PHYSICALID - ID
    private static final String _ERR_CURRENT_FROMPID_SIZE = "ERR_Composers_size";		// MESSAGE TAG - LIST SIZE
    private static final String _ERR_NEW_FROMID = "ComposerID";							// MESSAGE TAG - ID
    
    private static final String _ERR_CURRENT_RELID = "ERR_relationshipID";
    private static final String _ERR_NEW_RELID = "RelationshipID";
    private static final String _ERR_MESSAGE_MULTI = "Multi parenting not allowed on composees";	// ERROR MESSAGE
    
    private static final String _ERR_DETAILED_MESSAGE = "Detailed Message";
    private static final String _ERR_MESSAGE = "List of errors: ";
    
    private static final String _INFO_TO_REL = "INFO: List of pointing relationships - to[XXX]";
    private static final String _INFO_FROM_REL = "INFO: List of pointed relationships - from[XXX]";
    

    // PATCH - ODT MODE ONLY TO TEST THE RULE
    private static boolean isODTMode = false;			 // default OFF


    /** 
     *	Initialization
     *  Overridden method
     * 
     * @param error_name : error name
     * @param code_to_check : code to be verified
     * @param hashtable_errors : hashtable of errors
     * @throws VPMDataCheckerException 
     */
    @Override
    public void init(String error_name, String code_to_check, Hashtable<String, String> hashtable_errors) throws VPMDataCheckerException {
    	
    	// Main initialization
        super.init();
        
        // Errors initialization
        super.setErrorName(error_name);			// ERROR NAME
        super.setTypeName(code_to_check);		// CODE TO CHECK
        
        
        // PATCH - ODT MODE ONLY TO TEST THE RULE
        String check_env = System.getenv("TEST_PLM_PARAMETER_PRECOMPO_RULE");
        // Any non-empty value turns the test mode on. The flag is static and never set back to
        // false, so it stays on for every later init in the same JVM.
        if (null != check_env && check_env.length() > 0) {
        	isODTMode = true;					// ON
        } 
    }

    /** 
     *	Checks
     *  Overridden method
     * 
     * @param context : ENOVIA context
     * @param dc_writer : data checker writer
     * @throws VPMDataCheckerException 
     */
    @Override
    public void check(Context context, IDCWriter dc_writer) throws VPMDataCheckerException {
        
        // QUERY VARIABLES
        Query query = null;
        String where_expression = null;				// WHERE & SELECT
        StringList list_selects = null;				// SELECTS & RETURN VALUES
        
        // ITERATOR RELATIONSHIP VALUES
        StringList list_owner_vaults = null;			// to[ParameterAggregation].from.vault
        StringList list_owner_ids = null;				// to[ParameterAggregation].from.id
        StringList list_aggr_ids = null;				// to[ParameterAggregation].from.physicalid
        StringList list_rel_ids = null;					// to[ParameterAggregation].id
        StringList list_aggr_to = null;					// to[ParameterAggregation].attribute[TreeOrder]
        StringList list_aggr_so = null;					// to[ParameterAggregation].attribute[Sequence Order]
        StringList list_aggr_desc = null;				// to[ParameterAggregation].attribute[ParameterUsageDescription]
        StringList list_aggr_created = null;			// to[ParameterAggregation].originated
        StringList list_aggr_itf = null;				// to[ParameterAggregation].interface
        StringList list_inherited_access = null;		// (BO) ASSIGNED ACCESS
        StringList list_to_rel = null;
        StringList list_from_rel = null;
        
        
        // PARAMETER
        String object_oid = "";
        String object_vault = "";
        String object_policy = "";
        String object_to = "";
        String object_so = "";
        String object_desc = "";
        double object_to_number = 0.0;
        int object_so_number = 0;
        boolean charac_on = false;
        boolean param_aggregation = false;
        
        // PARAMETER FORMAT VALUES
        String composer_pid = "";								// physicalid
        
        
        // PARAMETER AGGREGATION VALUES
        String aggregation_oid = "";
        String aggregation_created = "";
        String aggregation_so = "";
        String aggregation_to = "";
        String aggregation_desc = "";
        String aggregation_vault = "";
        String aggregation_owner_oid = "";
        
        
        // HASHTABLE FOR CHECKING
        Hashtable<String,String> hashtable_errors = null;		// HASHTABLE
        
        // ERROR CAUSES
        List<String> list_all_errors = new ArrayList<String>();	// list_all_errors
        
        
        // MAPS FOR AGGREGATIONS
        List<Map<String,String>> list_aggr_detailed = null;		// MAPS FOR ALL COMPOSERS (with timestamp / OID / VAULT / FROMPHYSICALID / FROMOWNEROID)
        Map<String,String> map_aggr = null;						// MAP FOR ONE COMPOSER (with timestamp / OID / VAULT / FROMPHYSICALID / FROMOWNERID)
        
        
        // FILTER
		where_expression = "(" + "to[" + _AGGR_REL + "]" + ")";								// No FILTER on POLICY

        

		// IF ODT MODE
        if (isODTMode) {

            // PLM_PARAMETER AGAINST ODT
            where_expression += " && " + _DESCRIPTION + "==" + "'" + _ODT_DESCRIPTION + "'";
 
        }

		// SELECT VARIABLES
        list_selects = StringList.create(new String[] {
        		_PID, 											// physicalid
                _ID, 											// id
                "attribute[" + _TREEORDER + "]",				// PLM PARAMETER - TreeOrder
                "attribute[" + _SEQORDER + "]",					// PLM PARAMETER - Sequence Order
                "attribute[" + _PARAMUSAGEDESC + "]",			// PLM PARAMETER - ParameterUsageDescription
                "interface[" + _CHARAC_ITF + "]",				// CHARACTERISTICS
                "to[" + _AGGR_REL + "].attribute[" + _TREEORDER + "]",
                "to[" + _AGGR_REL + "].attribute[" + _SEQORDER + "]",
                "to[" + _AGGR_REL + "].attribute[" + _PARAMUSAGEDESC + "]",
                _POLICY_ATTR,									// POLICY
                _VAULT,											// VAULT
                "to[" + _AGGR_REL + "].from.vault",
                "to[" + _AGGR_REL + "].interface",							// to[ParameterAggregation].interface values
                "to[" + _AGGR_REL + "].from.id",							// OWNER - ID
                _ACCESS,													// ASSIGNED ACCESS KEYS ON PARAMETER BO
                "to[" + _AGGR_REL + "]",									// to[ParameterAggregation]
                "to[" + _AGGR_REL + "].id",
                "to[" + _AGGR_REL + "].originated", 						// STRING DATE
                "to[" + _AGGR_REL + "].from.physicalid",
                "to",
                "from"
        });														// FINAL SELECTABLES
        
		try {
            startReadTransaction(context);
            
            query = new Query();
            query.setBusinessObjectType(_PLM_PARAMETER_TYPE);	// TYPE FILTER
            query.setWhereExpression(where_expression);			// WHERE
            
            // The query is read in pages of 6000 objects. The iterator is closed by the
            // try-with-resources block even when a check throws.
            try (QueryIterator qiter = query.getIterator(context, list_selects, (short)6000)) {	// ITERATOR
            
            while (qiter.hasNext()) {
            	
            	BusinessObjectWithSelect bows = qiter.next();
            	
            	// A fresh table and list are made for each parameter, so errors never carry over
            	// from the previous object.
            	hashtable_errors = new Hashtable<String,String>();	// ALL ERRORS PER PLM_PARAMETER
            	list_all_errors = new ArrayList<String>();			// INITIALIZATION
            	
            	
            	// BUSINESSOBJECT INFO
				object_oid = bows.getSelectData(_PID);					// physicalid / Occurrence ID
				object_to = bows.getSelectData("attribute[" + _TREEORDER + "]");			// to
				object_so = bows.getSelectData("attribute[" + _SEQORDER + "]");				// so
				object_desc = bows.getSelectData("attribute[" + _PARAMUSAGEDESC + "]");		// desc
                object_policy = bows.getSelectData(_POLICY_ATTR);							// policy
                object_vault = bows.getSelectData(_VAULT);									// vault
                charac_on = Boolean.parseBoolean(bows.getSelectData("interface[" + _CHARAC_ITF + "]"));		// Interface
                param_aggregation = Boolean.parseBoolean(bows.getSelectData("to[" + _AGGR_REL + "]"));		// Aggregation relationship
                
                list_aggr_itf = bows.getSelectDataList("to[" + _AGGR_REL + "].interface");		// Interface
                list_inherited_access = bows.getSelectDataList(_ACCESS);					// ASSIGNED ACCESS on PLM PARAMETER
                
                list_owner_vaults = bows.getSelectDataList("to[" + _AGGR_REL + "].from.vault");		// List of composer vaults
                list_owner_ids = bows.getSelectDataList("to[" + _AGGR_REL + "].from.id");			// List of composer IDS
                
                // FROM RELATIONSHIPS
                list_rel_ids = bows.getSelectDataList("to[" + _AGGR_REL + "].id");					// List of relationship IDS
                list_aggr_created = bows.getSelectDataList("to[" + _AGGR_REL + "].originated");		// List of DATES
                list_aggr_to = bows.getSelectDataList("to[" + _AGGR_REL + "].attribute[" + _TREEORDER + "]");				// List of Attribute VALUES ON TREEORDER
                list_aggr_so = bows.getSelectDataList("to[" + _AGGR_REL + "].attribute[" + _SEQORDER + "]");				// List of Attribute VALUES ON SEQUENCE
                list_aggr_desc = bows.getSelectDataList("to[" + _AGGR_REL + "].attribute[" + _PARAMUSAGEDESC + "]");		// List of Attribute VALUES ON PARAMUSAGEDESC
                list_aggr_ids = bows.getSelectDataList("to[" + _AGGR_REL + "].from.physicalid");	// List of composer physicalid
                
                // TO-FROM RELATIONSHIPS - FOR OUTPUT PURPOSE ONLY
                list_to_rel = bows.getSelectDataList("to");											// List of relationship names in TO Direction
                list_from_rel = bows.getSelectDataList("from");										// List of relationship names in FROM Direction
				
				
				// NUMERIC TREEORDER & SEQUENCEORDER
				object_to_number = 0.0;
				object_so_number = 0;
				// Each field has its own try. One that does not parse stays 0.
				try {
					object_to_number = Double.parseDouble(object_to);
				}
				catch (Exception ex) { }
				try {
					object_so_number = Integer.parseInt(object_so);
				}
				catch (Exception ex) { }
                
                
                // CHECKS
              	
				// PLM PARAMETER = POLICY ATTRIBUTE
				if (param_aggregation && 0 != object_policy.compareTo(_AGGREGATION_POLICY)) {
	            	
	            	hashtable_errors.put(_ERR_CURRENT_POLICY, object_policy);
	            	hashtable_errors.put(_ERR_NEW_POLICY, _AGGREGATION_POLICY);
	            	list_all_errors.add("policy");
				}
				
	            // PARAMETER AGGREGATION VALUES
				
	                // LOOP ON AGGREGATION RELATIONSHIPS PER THIS PARAMETER
					if (null != list_owner_ids && null != list_owner_vaults && null != list_rel_ids
	                		&& null != list_aggr_to && null != list_aggr_so && null != list_aggr_desc
	                		&& null != list_aggr_created && null != list_aggr_ids) {
	                	
	                	int size = list_owner_ids.size();
	                	
	                	// The to[ParameterAggregation] lists are read as parallel columns, where
	                	// index i of each list describes the same relationship. If any list
	                	// differs in length or all are empty, none of the per-composer checks run
	                	// and only the policy check can report.
	                	if (size > 0 && size == list_owner_vaults.size() && size == list_rel_ids.size()
	                			&& size == list_aggr_to.size() && size == list_aggr_so.size()
	                			&& size == list_aggr_desc.size() && size == list_aggr_created.size()
	                			&& size == list_aggr_ids.size()) {
	                		
	                		// LIST OF CONNECTED COMPOSERS
	                		list_aggr_detailed = new ArrayList<Map<String,String>>();				// MAP FOR COMPOSERS ATTRIBUTES
	                		
	                		for (int i = 0; i < size; i++) { 			// i: composer(fromPhysicalId)
	                			
	                			map_aggr = new HashMap<String,String>();
	                			
	                			aggregation_vault = list_owner_vaults.get(i);
	                			aggregation_owner_oid = list_owner_ids.get(i);
	                			aggregation_oid = list_rel_ids.get(i);
	                			aggregation_to = list_aggr_to.get(i);
	                			aggregation_so = list_aggr_so.get(i);
	                			aggregation_desc = list_aggr_desc.get(i);
	                			aggregation_created = list_aggr_created.get(i);			// _CREATED ORIGINATED
	                			
	                			composer_pid = list_aggr_ids.get(i); 	// composer(fromPhysicalid)
	                			
	                			// CREATING THE LIST OF CONNECTED COMPOSERS WITH MANY ATTRIBUTES INCLUDING RELCREATED
	                			map_aggr.put("fromVault", aggregation_vault);			// VAULT
	                			map_aggr.put("fromID", aggregation_owner_oid);			// ID OF COMPOSER
	                			map_aggr.put("fromPID", composer_pid);						// PID OF COMPOSER
	                			map_aggr.put("relID", aggregation_oid);					// _REL_ID of AGGREGATION RELATION
	                			map_aggr.put("relCreation", aggregation_created);		// _REL_CREATED
	                			map_aggr.put("relTO", aggregation_to);
	                			map_aggr.put("relSO", aggregation_so);
	                			map_aggr.put("relPUD", aggregation_desc);
	                			
	                			list_aggr_detailed.add(map_aggr);			// LIST OF DETAILED CONNECTED COMPOSERS
	                		}
	                		
	                		
	                		
	                		// LONG TIMESTAMP ORDER - _CREATED ASCENDING
	                		int detailed_size = list_aggr_detailed.size();
	                		if (detailed_size > 1) {
	                			
	                			// Sorting by relationship creation time in ascending order puts
	                			// the oldest aggregation at index 0. That entry is the one the BO
	                			// is compared against and the one kept; every later entry is
	                			// treated as an extra parent.
	                			Collections.sort(list_aggr_detailed, new Comparator<Map<String,String>>() {
	                				
	                				 public int compare(Map<String,String> map_1, Map<String,String> map_2) {
	                					
	                					 if (null != map_1 && null != map_2) {
											// If either date fails to parse, the pair compares as
											// equal, so their relative order stays as the query
											// returned it.
											try {
												Long created_1 = _parseDate(map_1.get("relCreation"));	// TIMESTAMP
												Long created_2 = _parseDate(map_2.get("relCreation"));	// TIMESTAMP
												
												// ASCENDING
	                							return created_1.compareTo(created_2);
											}
											catch (MatrixException me) {
												me.printStackTrace();
											}
	                				    }
										
										// This is also reached when either map is null, so those
										// entries count as equal too.
										return 0;
	                				 }
	                			 });				// ASCENDING FOR TIMESTAMP
	                		}
	                		
	                		
	                		
	                		// FIRST ELEMENT IN THE LIST MUST BE CHECKED
	                		if (detailed_size > 0) {
		                		// Only the oldest composer's values are compared to the BO. A
		                		// parameter with several parents is checked against its first one.
		                		map_aggr = list_aggr_detailed.get(0);
		                		if (null != map_aggr) {
		                			
		                			// CHARACTERISTICS
		                			if (!charac_on) {
		                				
		                				// TREEORDER
		                				aggregation_to = (map_aggr.containsKey("relTO")) ? map_aggr.get("relTO") : "";
		                				if (!aggregation_to.isEmpty()) {
											double rel_to = 0.0;
											try {
												// A relationship TreeOrder that cannot be parsed
												// becomes 0.0. It then matches a BO whose TreeOrder
												// also failed to parse, for example "abc" on both
												// sides.
												rel_to = Double.parseDouble(aggregation_to);
											}
											catch (Exception e1) { }
		                					// Double.compare is used instead of ==, so values such
		                					// as "1" and "1.0" count as equal, while the raw
		                					// strings are what get reported and written back.
		                					if (0 != Double.compare(object_to_number, rel_to)) {
		                						hashtable_errors.put(_ERR_CURRENT_TO, object_to);	// CURRENT
		                						hashtable_errors.put(_ERR_NEW_TO, aggregation_to);	// NEW
		                						list_all_errors.add("treeorder");
		                					}
		                				}
		                				
		                				// SEQUENCEORDER
		                				aggregation_so = (map_aggr.containsKey("relSO")) ? map_aggr.get("relSO") : "";
		                				if (!aggregation_so.isEmpty()) {
											int rel_so = 0;
											try {
												// A Sequence Order that is not an integer, for
												// example "2.0", parses to 0 and is compared as 0.
												rel_so = Integer.parseInt(aggregation_so);
											}
											catch (Exception e2) { }
		                					if (0 != Integer.compare(object_so_number, rel_so)) {
		                						hashtable_errors.put(_ERR_CURRENT_SO, object_so);	// CURRENT
		                						hashtable_errors.put(_ERR_NEW_SO, aggregation_so);	// NEW
		                						list_all_errors.add("sequenceorder");
		                					}
		                				}
		                				
		                				// PARAMUSAGEDESC
		                				aggregation_desc = (map_aggr.containsKey("relPUD")) ? map_aggr.get("relPUD") : "";
	            						// Unlike TreeOrder and Sequence Order, an empty
	            						// relationship value is still compared here. A non-empty
	            						// BO description against an empty relationship value is
	            						// reported, and the fix would copy the empty value onto
	            						// the BO.
	            						if (0 != object_desc.compareTo(aggregation_desc)) {
	            							hashtable_errors.put(_ERR_CURRENT_PUD, object_desc);	// CURRENT
	            							hashtable_errors.put(_ERR_NEW_PUD, aggregation_desc);	// NEW
	            							list_all_errors.add("parameterusagedescription");
	            						}
		                			}
		                			
		                			// VAULT ONLY IF SET ON COMPOSER
									aggregation_vault = (map_aggr.containsKey("fromVault")) ? map_aggr.get("fromVault") : "";
		                			// An empty composer vault never triggers a vault error,
		                			// whatever vault the BO has.
		                			if (!aggregation_vault.isEmpty() && 0 != object_vault.compareTo(aggregation_vault)) {
			            				hashtable_errors.put(_ERR_CURRENT_VAULT, object_vault);	// CURRENT
			            				hashtable_errors.put(_ERR_NEW_VAULT, aggregation_vault);	// NEW
			            				list_all_errors.add("vault");
		            				}
	            				
	            				
		                			// INTERFACE ON A RELATIONSHIP = CHARACTERISTICS
		                			if (null != list_aggr_itf) {
					                	// Any interface on any aggregation relationship is an
					                	// error, not only on the first one. The list is stored
					                	// comma-separated without brackets so the fix can split it
					                	// with a tokenizer.
					                	if (list_aggr_itf.size() > 0) {
					            			hashtable_errors.put(_ERR_CURRENT_ITF, _formatString(list_aggr_itf.toString()));
					            			list_all_errors.add("interfaces");
					            		}
					                }
		                			
		                			
		                			// LIST OF AGGREGATION RELATIONSHIP ID
		            				aggregation_oid = (map_aggr.containsKey("relID")) ? map_aggr.get("relID") : "";
		                			// remove() deletes the kept relationship ID by value. Whatever
		                			// remains are the relationships to the other parents, and the
		                			// fix disconnects them.
		                			list_rel_ids.remove(aggregation_oid);				// ONLY ONE - REMOVE THIS ONE - ERRORS ON THE REST
			                		if (list_rel_ids.size() > 0) {
					            		// The stored form is "id1, id2", with the brackets taken
					            		// off by _formatString. The fix splits on commas and trims
					            		// each token.
					            		hashtable_errors.put(_ERR_CURRENT_RELID, _formatString(list_rel_ids.toString()));
					            		hashtable_errors.put(_ERR_NEW_RELID, aggregation_oid);	// NEW
					            		list_all_errors.add("multiparenting");
					            	}
		                			
		                			
		                			// ASSIGNED ACCESS ON THE PLM PARAMETER - ONLY ONE KEY EXPECTED
		                			if (hashtable_errors.size() > 0) {
		                				if (null != list_inherited_access) {
			                				if (list_inherited_access.size() > 0) {
			                					
			                					String from_inherited = list_inherited_access.toString().trim();			// STRIP LEADING AND ENDING SPACES
			                					
			                					// StringList.toString gives "[a, b]". Brackets,
			                					// spaces and pipe characters are removed before
			                					// counting, so "[k1, k2]" becomes "k1,k2" and counts
			                					// 2.
			                					from_inherited = from_inherited.replace("[", "").replace("]", "").replace(" ", "").replace("|", "");	// CLEANUP STRING
			                					
			                					// COUNT TOKEN WITH COMMA
			                					StringTokenizer stok = new StringTokenizer(from_inherited, ",");
			                					int count = 0;
			                					while (stok.hasMoreTokens()) {
				                					stok.nextToken();
				                					count++;
												}
			                					
			                					// MORE OR LESS THAN ONE ACCESS KEY = ERROR
			                					if (count != 1) {
	                								hashtable_errors.put(_ERR_CURRENT_IA, _formatString(from_inherited));		// CURRENT
	                								list_all_errors.add("IA");
			                					}
			                				}
		                				}
		                			}
		                			
		                			
		                			// ERROR MUST UPDATE IN REL = COMPOSER ID IN BO FORMAT
		                			if (hashtable_errors.size() > 0) {
		                				// The kept relationship ID is always recorded when any
		                				// error exists, so the fix can open that relationship and
		                				// skip it when disconnecting the others.
		                				if (!hashtable_errors.containsKey(_ERR_NEW_RELID))
		                					hashtable_errors.put(_ERR_NEW_RELID, aggregation_oid);
		            					if (map_aggr.containsKey("fromID")) {
		            						aggregation_owner_oid = map_aggr.get("fromID");
		            						// The composer ID is taken from the oldest composer.
		            						// The fix compares access keys against this value.
		            						hashtable_errors.put(_ERR_NEW_FROMID, aggregation_owner_oid);	// SO WE WILL USE ITS BO FORMAT VALUE
		            					}
		                			}
		                		}
		                		
		                		
		                		// MULTI-PARENTING FOR SPLIT - ALL ERRORS - ALL CONNECTED COMPOSERS = > DETAILS PER COMPOSER
		                		if (detailed_size > 1 && hashtable_errors.size() > 0) {
		                			hashtable_errors.put(_ERR_CURRENT_FROMPID_SIZE, String.valueOf(detailed_size));
		                			
		                			for (int i = 1; i < detailed_size; i++) {
		                				
		                				map_aggr = list_aggr_detailed.get(i);
		                				
		                				if (null != map_aggr) {
			                				// CONNECTED PHYSICAL ID OF ALL COMPOSERS EXCEPT THE FIRST
			                				composer_pid = map_aggr.get("fromPID");
			                				// A composer with an empty physical ID gets no key.
			                				// The fix then skips that index.
			                				if (null != composer_pid && !composer_pid.isEmpty()) {
			                					
			                					// LIST OF MULTI-PARENTING ON SPLIT PARAMETER BO
			                					hashtable_errors.put(_ERR_CURRENT_FROMPID + String.valueOf(i), composer_pid);
			                				}
		                				}
		                			}
		                		}
		                		
		                		
		                		// TO DIRECTIONS OF LIST_TO_REL - MUST BE AGGREGATION & PARAMETER USAGE ONLY
		                		if (null != list_to_rel && !list_to_rel.isEmpty()) {
		                			
		                			boolean first = true;
		                			String s_to_rel = "";
		                			
		                			for (Object to_rel : list_to_rel) {
										if (null != to_rel && !to_rel.toString().isEmpty()) {
											// Only relationship names other than
											// ParameterAggregation and ParameterUsage are listed.
											// The list is informational, and the fix never reads
											// it.
											if (!to_rel.toString().equals(_AGGR_REL) && !to_rel.toString().equals(_USAGE_REL)) {
												if (first)
													first = false;
												else {
													s_to_rel += " / ";
												}
												s_to_rel += to_rel.toString();
											}
										}
									}
		                			
		                			// The informational keys are added to the error table. A
		                			// parameter whose only finding is an unexpected "to"
		                			// relationship is therefore still written out as an error,
		                			// with no detailed message.
		                			if (!s_to_rel.isEmpty()) {
		                				hashtable_errors.put(_INFO_TO_REL, s_to_rel);
		                			}
		                		}
		                		
		                		
		                		// FROM DIRECTIONS - FOR OUTPUT PURPOSE ONLY
		                		if (null != list_from_rel && !list_from_rel.isEmpty()) {
		                			
		                			// Every "from" relationship is listed when any exists, so this
		                			// alone also makes the table non-empty and leads to a written
		                			// error.
		                			hashtable_errors.put(_INFO_FROM_REL, list_from_rel.toString());
		                		}
	                		}
	                		
	                	}	// END  (size > 0 && size == list_owner_vaults.size() && size == list_rel_ids.size()) ARRAYLIST SIZE
	                }

				
				if (list_all_errors.size() > 0) {
					
					String msg = _ERR_MESSAGE;
					
					for (String cause: list_all_errors) {
						
						int reason = -1;
						
						switch (cause) {
							case "policy": reason = 0; break;
							case "treeorder": reason = 1; break;
							case "sequenceorder": reason = 2; break;
							case "parameterusagedescription": reason = 3; break;
							
							case "vault": reason = 4; break;
							case "interfaces": reason = 5; break;
							case "multiparenting": reason = 6; break;
							case "IA": reason = 7; break;
						}
						
						switch (reason) {
							case 0: msg += _ERR_MESSAGE_POLICY + " \\ "; break;
							case 1: msg += _ERR_MESSAGE_TO + " \\ "; break;
							case 2: msg += _ERR_MESSAGE_SO + " \\ "; break;
							case 3: msg += _ERR_MESSAGE_PUD + " \\ "; break;
							
							case 4: msg += _ERR_MESSAGE_VAULT + " \\ "; break;
							case 5: msg += _ERR_MESSAGE_ITF + " \\ "; break;
							case 6: msg += _ERR_MESSAGE_MULTI + " \\ "; break;
							case 7: msg += _ERR_MESSAGE_IA + " \\ "; break;
						}
					}
					
					// Each cause appends a three-character separator: a space, a backslash and a
					// space. Cutting three characters removes the last one. This relies on every
					// cause in the list matching one of the cases above.
					msg = msg.substring(0, msg.length() - 3);		// CUT THE LAST \
					hashtable_errors.put(_ERR_DETAILED_MESSAGE, msg);
				}
                
                
                // The table is created anew for every parameter. One error record is written per
                // parameter, keyed by its physicalid.
                if (hashtable_errors.size() > 0) {
            		dc_writer.writeError(
                    		getErrorName(),
                            object_oid,
                            _PLM_PARAMETER_TYPE,
                            AdminObjectKind.TYPE,
                            hashtable_errors);
            	}
            	
            }
            }
            return;
        } 
        catch (MatrixException me) {
        	
            // Only the first failure sets the global return code. A code that is already non-zero
            // is kept.
            if (0 == VPMDataChecker.getGlobalRc())
                VPMDataChecker.setGlobalRc(26);		// EXCEPTION TRACE
            
            me.printStackTrace(System.out);
            throw new VPMDataCheckerException(me);
            
        } 
        catch (VPMDataCheckerException vpme) {
            if (0 == VPMDataChecker.getGlobalRc())
                VPMDataChecker.setGlobalRc(26);		// EXCEPTION TRACE
            vpme.printStackTrace(System.out);
            throw new VPMDataCheckerException(vpme);
        }
    }

    /** 
     *	Fix
     *  Overridden method
     * 
     * @param context : ENOVIA context
     * @param dc_error : data checker items
     * @throws VPMDataCheckerException 
     */
    @Override
    public void fix(Context context, DCError dc_error) throws VPMDataCheckerException {
    	
        boolean fixed = false;
        try {
			// The transaction opened here is committed in finally if the fix went through, and
			// aborted if it threw.
			startWriteTransaction(context);
		
			String object_oid = dc_error.objectId;							// PARAMETER OBJECT ID
			// The error record's object ID is the physicalid written by check.
			BusinessObject bo = new BusinessObject (object_oid);			// BO
    	
			_fixParameter (context, dc_error.getHashtableError(), bo);		// FIX THE CURRENT PARAMETER
			fixed = true;
		}
        catch (MatrixException me) {
            me.printStackTrace();
            if (0 == VPMDataChecker.getGlobalRc())
                VPMDataChecker.setGlobalRc(17);
            throw new VPMDataCheckerException(me.getMessage());
        }
		finally {
			try {
				if (fixed)
					context.commitWithCheck(); 
				else
					context.abort();
			}
			catch (MatrixException e) {
				e.printStackTrace();
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(18);
				}
				// An exception thrown here replaces any exception already coming out of the try
				// block.
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
    }
    
    
    /**
     * 
     * FIX PARAMETER FROM THE OCCURRENCE PHYSICAL ID
     * 
     * @param context
     * @param hashtable_errors
     * @param bo_param
     * 
     * @throws MatrixException
     * 
     */
    private void _fixParameter (Context context, Hashtable<String, String> hashtable_errors, BusinessObject bo_param) throws MatrixException {

		// PRELIMINARY CHECKS
		if (null == context || null == hashtable_errors || hashtable_errors.isEmpty() || null == bo_param) {
			// Nothing is done for an empty table, a null context or a null object.
			return;
		}
		
		String param_id = "";
	        	
    	try {
                

            // BO PHYSICAL ID
            param_id = bo_param.getObjectId();			// (PHYSICAL_ID)
            

            // The object is opened only if it is not already open; it is closed again after
            // update.
            if (!bo_param.isOpen()) {
            	bo_param.open(context);
            }
	            
		
            AttributeList attribute_list = new AttributeList();


			
            // The presence of the CURRENT key is the trigger, and the value written is the NEW
            // key's value taken from the relationship.
            if (hashtable_errors.containsKey(_ERR_CURRENT_TO)) {
        		String toValue = hashtable_errors.get(_ERR_NEW_TO);
        		attribute_list.add(new Attribute(new AttributeType(_TREEORDER), toValue));
            }

            
            if (hashtable_errors.containsKey(_ERR_CURRENT_SO)) {
        		String soValue = hashtable_errors.get(_ERR_NEW_SO);
        		attribute_list.add(new Attribute(new AttributeType(_SEQORDER), soValue));
            }

            
            if (hashtable_errors.containsKey(_ERR_CURRENT_PUD)) {
        		String pudValue = hashtable_errors.get(_ERR_NEW_PUD);
        		attribute_list.add(new Attribute(new AttributeType(_PARAMUSAGEDESC), pudValue));
            }
    		
            
            if (hashtable_errors.containsKey(_ERR_CURRENT_POLICY)) {
        		String new_policy = hashtable_errors.get(_ERR_NEW_POLICY);
        		bo_param.setPolicy(context, new Policy(new_policy));
            }
            
            
            
            if (hashtable_errors.containsKey(_ERR_CURRENT_VAULT)) {
        		String objectVault = hashtable_errors.get(_ERR_NEW_VAULT);
        		bo_param.setVault(context, new Vault(objectVault));
            }

            
            String rel_id = "";

            // RELATIONSHIP
            BusinessInterface businessInterface = null;
            Relationship bo_rel = null;
            
            
            // The relationship is opened only when the stored ID matches the four-group numeric
            // pattern. Otherwise bo_rel stays null and the interface removal further down is
            // skipped.
            if (hashtable_errors.containsKey(_ERR_NEW_RELID)) {
            	rel_id = hashtable_errors.get(_ERR_NEW_RELID);
            	if (_isAnID(rel_id)) {
	            	bo_rel = new Relationship(rel_id);
	            	bo_rel.open(context);
            	}
            }
            	
            	
            
            // Splitting only happens when check recorded a composer count, which it does only for
            // parameters with more than one parent and at least one error.
            if (hashtable_errors.containsKey(_ERR_CURRENT_FROMPID_SIZE)) {
            	
            	try {
					int iSize = Integer.parseInt(hashtable_errors.get(_ERR_CURRENT_FROMPID_SIZE));

					// LIST OF ALL PARAMETERS TO BE SPLIT AS ONLY ONE PARAMETER SHOULD BE CONNECTED TO EACH COMPOSER
					IPlmParameterUtilities utilities = ParameterInterfacesServices.getPlmParameterUtilities();
					
					IPlmParameter fromCompParam = ParameterInterfacesServices.getParameterById(context, param_id);

					// Index 0 is the kept oldest composer, so copies are made only for parents 1
					// to iSize-1.
					for (int i = 1; i < iSize; i++) {
						
						String vpmRef = "";
						String composerPidKey = _ERR_CURRENT_FROMPID + String.valueOf(i);
						if (hashtable_errors.containsKey(composerPidKey) && iSize > 1) {
							
							vpmRef = hashtable_errors.get(composerPidKey);
							
							if (null != vpmRef && !vpmRef.isEmpty()) {
								
								try {
									
									String relID = "";							// AGGREGATION Relationship ID		

									// CLONE THE PARAMETER - AGGREGATION TO FIX - vpmRef = fromPhysicalid
									IPlmParameter aggregatedParam = utilities.aggregateCopy(context, vpmRef, fromCompParam, relID);
									
					            	BusinessObject bo_composer = new BusinessObject(vpmRef);				// COMPOSER PHYSICAL ID
									
									if (null != aggregatedParam && aggregatedParam instanceof BusinessObject && null != bo_composer) {
										
										// CLONE BO
										BusinessObject bo_clone = (BusinessObject) aggregatedParam;

									    
									    // The copy gets its own error table. Its vault is checked
									    // against its new composer rather than against the
									    // original's.
									    Hashtable<String,String> hashtable_clone = new Hashtable<String,String>();

	        		        			// VAULT - SET TO THE COMPOSER ONE
	        		        			String clone_vault = bo_clone.getVault(context);
	        		        			String composer_vault = bo_composer.getVault(context);
	        		        			if (null != composer_vault && !composer_vault.isEmpty() && !composer_vault.equals(clone_vault)) {
				                    		hashtable_clone.put(_ERR_CURRENT_VAULT, clone_vault);			// PARAMETER CLONE VAULT	- CURRENT
				                    		hashtable_clone.put(_ERR_NEW_VAULT, composer_vault);					// COMPOSER VAULT - NEW
	        		        			}

	        		        			
	        		        			// COPY THE REMAINING ERRORS TO THE CLONE
					                    for (Map.Entry<String,String> entry : hashtable_errors.entrySet()) {
					                    	
					                    	if (null != entry) {
						                    	String key = entry.getKey();				// KEY VALUES
				    	    					String value = entry.getValue();			// VALUES

					                            // ComposerID is replaced by the new composer's
					                            // object ID, so access-key handling on the copy
					                            // compares against that composer.
					                            if (key.equals(_ERR_NEW_FROMID)) {				// KEY VALUES

					                            	// REPLACE THE ID DETECTED IN THE ERROR MESSAGE BY THE COMPOSER ID IN BO FORMAT
				                            		if (null != bo_composer) {
				                            			String composerID = bo_composer.getObjectId();
				                            			if (null != composerID && !composerID.isEmpty()) {
				                            				hashtable_clone.put(key, composerID);
				                            			}
				                            		}
				                            		
					                            }
					                            
					                            // SPLIT PARAMETER
					                            else if (key.equals(_ERR_NEW_RELID) || key.startsWith(_ERR_CURRENT_FROMPID)
					                            		|| key.equals(_ERR_CURRENT_FROMPID_SIZE) || key.equals(_ERR_CURRENT_ITF)
					                            		|| key.equals(_ERR_CURRENT_RELID) || key.equals(_ERR_NEW_RELID)
					                            		|| key.equals(_ERR_CURRENT_VAULT) || key.equals(_ERR_NEW_VAULT)) {
					                            	// NOT COPIED
					                            	
					                            }
					                            else {
					                                // Attribute, policy, access and informational keys
					                                // are copied unchanged, so the copy gets the same
					                                // attribute values as the original.
					                                hashtable_clone.put(key, value);
					                            }
					                    	}
				                        }
	        		        				
	        		        			
	        		        			// CALL THE FIX METHOD RECURSIVELY FOR THE PARAMETER CLONE TO FIX ITS OWN ERRORS
	        		        			try {
	        		        				// Failures while fixing a copy are swallowed so the
	        		        				// remaining composers are still processed.
	        		        				_fixParameter(context, hashtable_clone, bo_clone);
	        		        			}
	        		        			catch (Exception e1) {	}
									}
									
									
								}
								catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}

					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            	
            	
            }		// END MULTI-PARENTING
            	
            
            // Every listed relationship except the kept one is disconnected. Tokens that do not
            // match the ID pattern are skipped.
            if (hashtable_errors.containsKey(_ERR_CURRENT_RELID)) {
            	
            	String listRels = hashtable_errors.get(_ERR_CURRENT_RELID);
            	
            	StringTokenizer stok = new StringTokenizer(listRels, ",");
            	
            	while(stok.hasMoreElements()) {
            		
            		String relID = stok.nextToken().trim();
                
	                if (_isAnID(relID) && !relID.equals(rel_id)) {
	                	Relationship relShip = new Relationship(relID);
	                	
	                	if (null != relShip && !relShip.isOpen()) {
	                		relShip.open(context);
	                	}
	                	
	                	try {
	                		// A failed disconnect is only printed, and the loop moves on to the
	                		// next relationship.
	                		bo_param.disconnect(context, relShip);
	                	}
	                	catch (Exception e2) {
	                		e2.printStackTrace();
	                	}
	                	relShip.close(context);
	                }
	                
            	}
            }
            
            if (null != bo_rel) {
            	
	            // CHECK AGAINST INTERFACES LEFT
	            if (hashtable_errors.containsKey(_ERR_CURRENT_ITF)) {
	        	
	            	// Interfaces are read from the kept relationship only. The names recorded in
	            	// the error table are matched against it by name.
	            	BusinessInterfaceList rel_itf_list = bo_rel.getBusinessInterfaces(context, true);
	        		int itf_list_size = (null != rel_itf_list) ? rel_itf_list.size() : 0;
	        		
	        		if (itf_list_size > 0) {
				        		
			    		boolean find = true;
	        			
			        	// COMMA-SEPARATED INTERFACE NAMES
			        	String stringItf =  hashtable_errors.get(_ERR_CURRENT_ITF);
			        	StringTokenizer stok = new StringTokenizer(stringItf, ",");
			        	
			        	while(stok.hasMoreElements()) {
			        		
			        		String itf = stok.nextToken().trim();
			        		
			        		// The CharacteristicAggregation interface is never removed.
			        		if (!itf.equals(_CHARAC_REL_ITF)) {
			        			businessInterface = new BusinessInterface(itf, context.getVault());	// BIT
					    			find = true;
					        		// find stops the scan after the first match, so each listed
					        		// name is removed at most once.
					        		for (int i = 0; i < itf_list_size && find; i++) {
	
                						BusinessInterface rel_itf = rel_itf_list.get(i);
	        							if (null != rel_itf && rel_itf.getName().equals(itf)) {
							        				bo_rel.removeBusinessInterface(context, businessInterface);
							        				find = false;
	        							}        				
	        						}
			        		}
	        			}
	        		}
	            }
            }
            
            
            // ALSO REMOVE IA WHILE SPLITTING
            if (hashtable_errors.containsKey(_ERR_CURRENT_IA) && hashtable_errors.containsKey(_ERR_NEW_FROMID)) {
            	
            	 String accessKey = hashtable_errors.get(_ERR_CURRENT_IA);
            	 String composerID = hashtable_errors.get(_ERR_NEW_FROMID);
            	
				// The stored access value has no spaces or brackets, having been cleaned during
				// check, so splitting on commas gives the keys directly.
				StringTokenizer stok = new StringTokenizer(accessKey, ",");
	        	
				while(stok.hasMoreElements()) {
	        		
					accessKey = stok.nextToken().trim();
					
					if (!accessKey.equals(composerID)) {
						MQLCommand mqlCommand = new MQLCommand();
						mqlCommand.executeCommand(context, "mod bus $1 remove $2 businessobject $3",
												new String[] { param_id, _ACCESS, accessKey});		// REMOVE THIS IA
					}
	        		
				}
            }
            
            
        	// FINAL UPDATE - ALL FIXED
			if (attribute_list.size() > 0)
				bo_param.setAttributeValues(context, attribute_list);
			
            // Attributes are written and the object updated once, after the policy, vault,
            // disconnect and interface changes.
            bo_param.update(context);
            
            if (null != bo_rel) {
            	
            	if (bo_rel.isOpen())
            		bo_rel.close(context);
            }
			
            if (null != bo_param) {
            	
		    	if (bo_param.isOpen())
		    		bo_param.close(context);
            }
		        
    	}
    	catch (Exception e) {
    		// Every failure is rethrown as a MatrixException carrying only the message, and the
    		// caller turns it into a return code of 17.
    		throw new MatrixException ("Could not fix the current parameter " + param_id + ", ErrorMessage=" + e.getMessage());
    	}
		
    }
    
    
    
    
    /**
     * 
     * Get the Date in Long TimeStamp format
     * 
     * @param date_value
     * 
     * @return Long
     * 
     */
    private Long _parseDate(String date_value) throws MatrixException {
    	
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
		// pattern letter h is the hour within AM/PM, counted from 1 to 12.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a");			// PREDEFINED DATE FORMAT e.g.: 1/10/2018 4:52:17 PM
		try {
			return sdf.parse(date_value).getTime();
		} 
		catch (ParseException pe) {
			// The sort comparator catches this and treats the two dates as equal.
			throw new MatrixException ("Could not parse " + date_value + ", ErrorMessage=" + pe.getMessage());
		}
		
	}
    
    
    
    /**
     * 
     * INPUT VALUE MUST BE A 3DEXPERIENCE ID
     * 
     * @param value 3DX id
     * @return true if YES
     * 
     */
    private boolean _isAnID(String value) {
    	// The value must be exactly four dot-separated groups of 1 to 5 digits, for example
    	// "12.345.6.7890". An empty value or a hexadecimal physicalid does not match.
    	return Pattern.matches(_M1ID_PATTERN, value);
    }
    
    
    /**
     * 
     * IDS LIST EXPORT
     * 
     * @param values
     * @return the values without the surrounding brackets
     * 
     */
    private String _formatString(String values) {
		
		// FORMAT CHECK
		String formatted = values;
		
		if (null != formatted){
        	// Values of two characters or fewer, such as "[]", are returned unchanged.
        	if (formatted.length() > 2) {
                if (formatted.startsWith("["))
                	formatted = formatted.substring(1);
                if (formatted.endsWith("]"))
                	formatted = formatted.substring(0, formatted.length() - 1);
        	}
        }
        
		return formatted;
	}
    
}
