/*
 * Runs as a trigger program that, for one CE stamp, finds the change actions tied to that stamp
 * and brings the change-control attributes and interface of their affected objects in line with
 * those change actions. ChangeLogOnFT drives the whole path. Each change action first processes
 * its transactions for the stamp. The mirror and change-controlled objects it returns are grouped
 * with their change-control companions and handed to the VPLM change collaboration modeler for
 * synchronization, and a final pass then writes authority flags, the Change Control interface and
 * the Change Id attribute. The work runs under a pushed context in three consecutive transactions
 * that carry the same CE stamp, and the context is popped in a finally block.
 */
import com.dassault_systemes.enovia.changeaction.impl.ChangeAction;
import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changeaction.impl.RealizedOperation;
import com.dassault_systemes.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.dassault_systemes.vplmintegration.unifiedchange.factory.VPLMJChangeCollaborationFactory;
import com.dassault_systemes.vplmintegration.unifiedchange.itf.IVPLMJChangeCollaborationModeler;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.TransactionParameters;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This JPO defines triggers about UnifiedChangeAction
 */
public class UnifiedChangeActionTriggers_mxJPO
{
   /**
    * The logger is created for the ChangeAction class, so trace and error output of this program
    * appears under that class's logger name and follows its log level.
    */
   private static final XLogger _logger = XLoggerFactory.getXLogger(ChangeAction.class);

   /**
    * This programs handles transactions executed during CA execution.
    *  
    * @param context the eMatrix <code>Context</code> object
    * @param args An array of String arguments for this method. 
    * @throws Exception if the operation fails
    */
   public int ChangeLogOnFT (Context context, String[] args) throws Exception
   {
      // Entry and exit times are logged only at trace level; the exit entry is not written when
      // the method returns early or throws.
      _logger.trace("Entry Time in the trigger FT JPO : {}", System.currentTimeMillis());
      try
      {
         // The context is pushed before any work and popped in the finally block, so every exit
         // path restores the caller's user, including the early return for a stamp with no change
         // actions.
         this.goSuperUser(context);
         /* INPUT */
         _logger.trace("CESTAMP Input is : " + args[0]);
         // args must hold at least one element, the CE stamp. With none, the access in the trace
         // above throws before any transaction is touched, and the outer catch then aborts any
         // active transaction and rethrows.
         String sCeStamp = args[0];
         /* checks if the context has a transaction started */ 
         int ctxUpdateTransaction = 0;
         // A transaction opened by the caller is committed first, so changes made before this
         // trigger are kept even if this method later aborts its own transactions.
         if ( context.isTransactionActive() ) ctxUpdateTransaction = 1;
         /* The context active transaction is commited */ 
         if ( ctxUpdateTransaction == 1 ) context.commit();
         /* sets transaction parameters and activate the transaction */ 
         TransactionParameters param = new TransactionParameters ();
         // The new transaction is an update transaction tagged with the CE stamp; the same param
         // object is reused for each later start, so every transaction this method opens carries
         // that stamp.
         param.setUpdate(true);
         param.setCeStamp(sCeStamp);
         context.start(param);
         /* Get Change Action(s) for ceStamp */
         List caIdList = ChangeActionUtil.getChangesAssociatedToCeStamp(context, sCeStamp);
         // With no change action for the stamp, the just-started transaction is committed with
         // nothing in it and 0 is returned; the finally block still pops the context.
         if(caIdList.size() == 0){
            _logger.trace("No Changes this is not necessary");
            context.commit();
            return 0;
         }
         // Accumulates the realized operations from every change action, in caIdList order, for
         // the later sync call.
         List<RealizedOperation> realizedObjects = new ArrayList<RealizedOperation>();
         // Holds the ids, as they appear in caIdList, of change actions whose current state equals
         // the Complete state of their own policy.
         List<String> caCompleted = new ArrayList<String>();
         // Maps an object id to its change-control group: either the object alone, or the objects
         // returned for it by the Change Control completion lookup with the object itself appended
         // if absent. Entries are only added when missing, so each id is looked up at most once.
         Map<String, List<String>> changeControlledMap = new HashMap<String, List<String>>();
         // Maps each mirror object to the physical id of the first change action, in caIdList
         // order, that reported it as a mirror; later change actions never overwrite that entry.
         Map<String, String> changeActionPhysicalIdPerMirror = new HashMap<String, String>();
         // Lists objects seen so far only as change-controlled objects, with no change action
         // mapped to them; an object leaves this list when a later change action reports it as a
         // mirror.
         List<String> mirrorWithoutUndoReadyCA = new ArrayList<String>();
         
         for (String iCa : (List<String>) caIdList)
         {	
        	 // Null or empty ids are skipped here, but caIdList is still passed unchanged to
        	 // postProcessingSync below.
        	 if(iCa != null && !iCa.isEmpty()) {
	        	
	        	 // Besides the calls in this iteration, only this change action's physical id and
	        	 // its completion state are used after loading it.
	        	 ChangeAction ca = ChangeActionServices.getChangeAction(context, iCa);
	        	 ArrayList<RealizedOperation> realizedObjectsForCA = new ArrayList<RealizedOperation>();
	        	 List<String> mirrorObjects = new ArrayList<String>();
	        	 List<String> changeControlledObjects = new ArrayList<String>();
	             // The call fills the three lists passed in: the realized operations, the mirror
	             // objects and the change-controlled objects of this change action. The lists are
	             // fresh for each change action, so their content never mixes change actions.
	             ca.processTransactionsAndUpdateRealizedChangeOnFT(context,  sCeStamp, iCa, realizedObjectsForCA, mirrorObjects, changeControlledObjects);
	             
	             StringList selects = new StringList();
	        	 selects.add("policy");
	        	 selects.add("current");
	        	 selects.add("physicalid");
	        	 BusinessObjectWithSelect changeBoWs = ca.getCaBusinessObject().select(context, selects);
	        	 
	        	 // The Complete state name is resolved through the state_Complete schema property
	        	 // of the change action's own policy, so the comparison follows whichever policy
	        	 // the object uses.
	        	 String stateCA_Complete = PropertyUtil.getSchemaProperty(context, "policy", changeBoWs.getSelectData("policy"), "state_Complete");
	             _logger.trace("stateCA_Complete : {}" , stateCA_Complete);
	        	 _logger.trace("ca current : {}" , changeBoWs.getSelectData("current"));
	        	 
	        	 // If the property resolves to null, equals returns false and the change action is
	        	 // not counted as completed.
	        	 if(changeBoWs.getSelectData("current").equals(stateCA_Complete)) {
	        		 caCompleted.add(iCa);
	        	 }
	        	 
	             // The operations are gathered before the existence filtering below, which does
	             // not touch them.
	             realizedObjects.addAll(realizedObjectsForCA);
	             
	             //Clean objects that no longer exist
				Iterator<String> itr = mirrorObjects.iterator();
				// Ids whose object no longer exists, or whose existence check throws, are dropped,
				// so the group lookup and the later updates only see objects present at this
				// point.
				while (itr.hasNext()) {
					String iMO = itr.next();
					BusinessObject boToCheck = new BusinessObject(iMO);
		
					try {
		
						if (!boToCheck.exists(context))
							itr.remove();
					} catch (Exception e) {
						itr.remove();
					}
				}
				
				// The same existence filter applied to the change-controlled list.
				Iterator<String> itrCCO = changeControlledObjects.iterator();
				while (itrCCO.hasNext()) {
					String iCO = itrCCO.next();
					BusinessObject boToCheck = new BusinessObject(iCO);
		
					try {
		
						if (!boToCheck.exists(context))
							itrCCO.remove();
					} catch (Exception e) {
						itrCCO.remove();
					}
				}
				
				// A snapshot of both filtered lists. Objects added to mirrorObjects or
				// changeControlledObjects inside the loop below are not themselves looked up in
				// this pass.
				List<String> targetObjectIDs = new ArrayList<String>();
				targetObjectIDs.addAll(mirrorObjects);
				targetObjectIDs.addAll(changeControlledObjects);
				
				for (String iTO : targetObjectIDs) {	
					//check if Mirror objects are already in Map
					if(changeControlledMap.get(iTO) == null) {
						ArrayList<String> toList = new ArrayList<String>();
						toList.add(iTO);
						// The completion lookup is done per object with a one-element list, so
						// each returned group belongs to exactly that object.
						ArrayList<String> changeControlledObjectsForMirror = ChangeActionUtil.retrieveCompletionRequestedFromInputList(context, toList, "Change Control");
						
						// A group is kept only if the lookup returned something other than the
						// object alone. Example: the lookup for A returns [B, C]; A is appended,
						// giving [B, C, A], and a copy is stored. If A is a mirror, B and C become
						// mirrors too. A result of [A], an empty list or null falls to the
						// singleton branch.
						if(changeControlledObjectsForMirror != null && !changeControlledObjectsForMirror.isEmpty() && !(changeControlledObjectsForMirror.size() == 1 && changeControlledObjectsForMirror.contains(iTO))) {

							if(!changeControlledObjectsForMirror.contains(iTO)) {
								changeControlledObjectsForMirror.add(iTO);
							}
							
							// The map stores its own list rather than the one returned by the
							// lookup.
							List<String> changeControlledObjectListForMirrorCopy = new ArrayList<String>();
							for (String changeControlledObjectForMirror : changeControlledObjectsForMirror) {
								changeControlledObjectListForMirrorCopy.add(changeControlledObjectForMirror);
							}
							
							changeControlledMap.put(iTO, changeControlledObjectListForMirrorCopy);
							
							// Group members take the role of the object they were found for,
							// without duplicates and without an existence check.
							if(mirrorObjects.contains(iTO)) {
								for (String changeControlledObjectForMirror : changeControlledObjectsForMirror) {
									if(!mirrorObjects.contains(changeControlledObjectForMirror)) {
										mirrorObjects.add(changeControlledObjectForMirror);
									}
								}
							}
							
							if(changeControlledObjects.contains(iTO)) {
								for (String changeControlledObjectForMirror : changeControlledObjectsForMirror) {
									if(!changeControlledObjects.contains(changeControlledObjectForMirror)) {
										changeControlledObjects.add(changeControlledObjectForMirror);
									}
								}
							}
							
						}
						else {
							// Objects without a wider group map to themselves, which marks them as
							// looked up and makes the later size checks see 1.
							List<String> singleObjectList = new ArrayList<String>();
							singleObjectList.add(iTO);
							
							changeControlledMap.put(iTO, singleObjectList);
							
						}
					}					
				}
				
				//remove change controlled objects that are also mirror objects
				Iterator<String> itrRemove = changeControlledObjects.iterator();
				// An object that is both a mirror and change-controlled for this change action is
				// treated only as a mirror from here on.
				while (itrRemove.hasNext()) {
					if(mirrorObjects.contains(itrRemove.next())){
						itrRemove.remove();
					}
				}
				
				//map each mirror object to the physical id of its change action
				for(String iMO : mirrorObjects){
					//check if objectId is already in Map changeActionPhysicalIdPerMirror
					boolean isPhysicalIdMapped = changeActionPhysicalIdPerMirror.get(iMO) != null;

					//check if objectId should not be added to mirrorWithoutUndoReadyCA list
					boolean isUndoReadyCAWithoutMirror = mirrorWithoutUndoReadyCA.contains(iMO);		
					
					// Example: CA1 and CA2 both report M as a mirror, so M keeps CA1's physical
					// id. If an earlier change action listed M only as change-controlled, M is
					// also removed from mirrorWithoutUndoReadyCA here.
					if(!isPhysicalIdMapped)
						changeActionPhysicalIdPerMirror.put(iMO, ca.getChangeActionPhysicalId());
					
					if(isUndoReadyCAWithoutMirror)
						mirrorWithoutUndoReadyCA.remove(iMO);

				}
				
				//change controlled objects without a mapped change action are collected separately
				for(String iCCO : changeControlledObjects){
					
					//check if objectId is already in Map changeActionPhysicalIdPerMirror
					boolean isPhysicalIdMapped = changeActionPhysicalIdPerMirror.get(iCCO) != null;

					//check if objectId should not be added to mirrorWithoutUndoReadyCA list
					boolean isUndoReadyCAWithoutMirror = mirrorWithoutUndoReadyCA.contains(iCCO);		
					
					// Example: X is change-controlled in CA1 and has no mirror mapping, so it is
					// added here. If CA2 later reports X as a mirror, the loop above maps X and
					// removes it again. The contains check keeps the list free of duplicates.
					if(!isPhysicalIdMapped && !isUndoReadyCAWithoutMirror)
						mirrorWithoutUndoReadyCA.add(iCCO);
				}
        	 }
         }
         /* the active transaction is commited and started again */
         context.commit();
         // Committing and restarting with the same parameters persists the change-action
         // processing before the sync runs in its own transaction. The custom data flag is TRUE
         // only while the sync runs and is reset to FALSE on both its success and its failure
         // path.
         context.start(param);
         context.setCustomData("VPLMInteg-DuringCaAutoExecution", "TRUE");
         
         //call the sync algorithm
         _logger.trace("Call the synchronization algorithm");
         // Maps a mirror id to a change action id. It stays empty if the sync throws before
         // returning, and the later steps then work only with the data gathered above.
         Map<String, String> syncResult = new HashMap<String, String>();
  		 // The inverse of syncResult: a change action id mapped to the distinct mirror ids the
  		 // sync returned for it.
  		 Map<String, List<String>> mirrorChangeActionMap = new HashMap<String, List<String>>();	  
		 
         try {	 

			 	// A new list with the same elements in the same order, so the modeler does not
			 	// receive the accumulator list itself.
			 	List<RealizedOperation> realizedOperations = new ArrayList<RealizedOperation>();
			 	
			 	for(RealizedOperation op : realizedObjects)
		        {
		        	realizedOperations.add(op);
		        }
		         
			 	// The modeler is obtained inside the sync try block, so a failure to get it is
			 	// handled like a failed sync.
			 	IVPLMJChangeCollaborationModeler modeler = VPLMJChangeCollaborationFactory.getChangeCollaborationAbstraction();
				
			 	List<String> listMirrorWithoutUndoreadyCommonSync = new ArrayList<>();
			 	
			 	// The sync input is the mapped mirrors, in HashMap key order, followed by the
			 	// unmapped change-controlled objects. The loops above keep these two sets
			 	// disjoint, so no id is passed twice.
			 	listMirrorWithoutUndoreadyCommonSync.addAll(changeActionPhysicalIdPerMirror.keySet());
			 	listMirrorWithoutUndoreadyCommonSync.addAll(mirrorWithoutUndoReadyCA);
			 	
	         	syncResult = modeler.postProcessingSync(context, caIdList, realizedOperations, listMirrorWithoutUndoreadyCommonSync);
	         	
	        	// Entries with a null key or value are ignored, and a mirror already listed under
	        	// the same change action is not added twice. Example: {M1→CA, M2→CA} gives CA→[M1,
	        	// M2].
	        	for (Map.Entry<String, String> entry : syncResult.entrySet()) {
	        		String changeActionId = entry.getValue();
	        		String mirrorId = entry.getKey();
	        		
	        		if(changeActionId != null && mirrorId != null){
	        			if(mirrorChangeActionMap.get(changeActionId) != null && !mirrorChangeActionMap.get(changeActionId).contains(mirrorId)){
	        				mirrorChangeActionMap.get(changeActionId).add(mirrorId);
	        			}
	        			else if(mirrorChangeActionMap.get(changeActionId) == null){
	        				List<String> mirrorByCAList = new ArrayList<String>();
	        				mirrorByCAList.add(mirrorId);
	        				mirrorChangeActionMap.put(changeActionId, mirrorByCAList);
	        			}
	        		}
	        	}
			 	
	        	context.setCustomData("VPLMInteg-DuringCaAutoExecution", "FALSE");
	       	    
	        	// A successful sync is committed here. On failure the catch aborts the sync
	        	// transaction, so the sync's changes are lost, while the change-action processing
	        	// committed earlier stays.
	        	context.commit();
		} 
         catch (Exception e1) {
			// The error is logged and not rethrown, so the method continues with the attribute
			// pass even when the sync fails.
			_logger.error("Error during sync process : " + e1.getMessage());
			_logger.catching(e1);
        	context.setCustomData("VPLMInteg-DuringCaAutoExecution", "FALSE");
			context.abort();
		}
         
		// A third transaction with the same stamp is started for the attribute pass; it is
		// committed at the end of the try block or aborted by the outer catch.
		context.start(param);
       	List<String> mirrorIDs = new ArrayList<String>();
      	Iterator<Map.Entry<String, String>> iter= syncResult.entrySet().iterator(); 
    	
      	while(iter.hasNext()) {
    		Map.Entry<String, String> ent = iter.next();
  			String mirrorId = ent.getKey();
  			_logger.trace("mirrorId is : {}", mirrorId);
  			
  			// syncResult keys are already distinct, so this check in effect only drops null and
  			// empty mirror ids.
  			if(mirrorId != null && !mirrorId.isEmpty() && !mirrorIDs.contains(mirrorId)){
  				mirrorIDs.add(mirrorId);
  			}
  		}
      	
      	for (String mirrorId : mirrorIDs) {
      		//check if mirror object is already in Map
      		if(changeControlledMap.get(mirrorId) == null) {
				ArrayList<String> toList = new ArrayList<String>();
				toList.add(mirrorId);
				ArrayList<String> changeControlledObjectsForMirror = ChangeActionUtil.retrieveCompletionRequestedFromInputList(context, toList, "Change Control");
				
      			if(changeControlledObjectsForMirror != null && !changeControlledObjectsForMirror.isEmpty() && !(changeControlledObjectsForMirror.size() == 1 && changeControlledObjectsForMirror.contains(mirrorId))) {
      				
  					if(!changeControlledObjectsForMirror.contains(mirrorId)) {
  						changeControlledObjectsForMirror.add(mirrorId);
  					}
  					
					List<String> changeControlledObjectListForMirrorCopy = new ArrayList<String>();
					for (String changeControlledObjectForMirror : changeControlledObjectsForMirror) {
						changeControlledObjectListForMirrorCopy.add(changeControlledObjectForMirror);
					}
					
					changeControlledMap.put(mirrorId, changeControlledObjectListForMirrorCopy);					
  				}
  				else {
					List<String> singleObjectList = new ArrayList<String>();
					singleObjectList.add(mirrorId);
					
					changeControlledMap.put(mirrorId, singleObjectList);
					
  				}
      		}
  		}
      	
		/* Create service instance */
		ChangeActionServices changeActionServices = new ChangeActionServices();
		// The impact query list starts with the unmapped change-controlled objects. It then adds,
		// without duplicates, their groups, the mirrors stored under their id in
		// mirrorChangeActionMap, and those mirrors' groups.
		List<String> objectIdsWhereAttributeChangeIdShouldBeUpdated = new ArrayList<String>();

		objectIdsWhereAttributeChangeIdShouldBeUpdated.addAll(mirrorWithoutUndoReadyCA);
		
		for(String iWUM : mirrorWithoutUndoReadyCA){		
			List<String> changeControlledObjectListForObject = changeControlledMap.get(iWUM);
			if (changeControlledObjectListForObject != null){
				for (String changeControlledObjectMapped : changeControlledObjectListForObject) {
					if(!objectIdsWhereAttributeChangeIdShouldBeUpdated.contains(changeControlledObjectMapped)){
						objectIdsWhereAttributeChangeIdShouldBeUpdated.add(changeControlledObjectMapped);
					}
				}
			}
			// mirrorChangeActionMap is keyed by the change action ids from syncResult, so this
			// lookup finds mirrors only when an object id here equals such a key.
			List<String> mirrorsListForChangeControlledObject = mirrorChangeActionMap.get(iWUM);
			if (mirrorsListForChangeControlledObject != null && !mirrorsListForChangeControlledObject.isEmpty()) {
				for (String mirrorId : mirrorsListForChangeControlledObject) {	
					if(mirrorId != null && !mirrorId.isEmpty() && !objectIdsWhereAttributeChangeIdShouldBeUpdated.contains(mirrorId)){
						objectIdsWhereAttributeChangeIdShouldBeUpdated.add(mirrorId);
					}
					
					List<String> changeControlledObjectListForMirror = changeControlledMap.get(mirrorId);
					if (changeControlledObjectListForMirror != null){
						for (String changeControlledObjectMapped : changeControlledObjectListForMirror) {
							if(changeControlledObjectMapped != null && !changeControlledObjectMapped.isEmpty() 
									&& !objectIdsWhereAttributeChangeIdShouldBeUpdated.contains(changeControlledObjectMapped)){
								objectIdsWhereAttributeChangeIdShouldBeUpdated.add(changeControlledObjectMapped);
							}
						}
					}
				}
			}		
		}
		
		// get the impacts of all objects at once
		Map<String, Map<String, String>> impactsMap = changeActionServices.getImpactsFromListObject(context, objectIdsWhereAttributeChangeIdShouldBeUpdated);
			
		// Collects every id whose attributes may be written: mapped mirrors, unmapped
		// change-controlled objects, sync mirrors and every group member. Only group members are
		// checked for duplicates here.
		List<String> allObjectsToResolve = new ArrayList<String>();
		allObjectsToResolve.addAll(changeActionPhysicalIdPerMirror.keySet());
		allObjectsToResolve.addAll(mirrorWithoutUndoReadyCA);
		allObjectsToResolve.addAll(mirrorIDs);
		for(Map.Entry<String, List<String>> entry : changeControlledMap.entrySet()){
			if(entry.getValue() != null) {
				for(String changeControlledElement : entry.getValue()){		
					if(!allObjectsToResolve.contains(changeControlledElement)) {
						allObjectsToResolve.add(changeControlledElement);
					}
				}
			}
	    }
		
		// These selectables read, per object, whether the Change Control interface is present, the
		// current Change Id, both authority flags, whether the type derives from PLMReference or
		// Part, and the physical id used as the map key.
		String SELECT_PHYSICAL_ID = "physicalid";
		String SELECT_IS_INTERFACE = "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]";
		String SELECT_IS_ATTRIBUTE = "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]";
		String SELECT_IS_ATTRIBUTE_AUTHORISED = "attribute[PLMReference.V_AuthorityControl]";
		String SELECT_IS_ATTRIBUTE_AUTHORISED_PART = "attribute[Change Controlled]";

		String SELECT_IS_KIND_OF = "type.kindof[PLMReference]";
		String SELECT_IS_KIND_OF_PART = "type.kindof[Part]";

		StringList selectables = new StringList();
		selectables.add(SELECT_IS_INTERFACE);
		selectables.add(SELECT_IS_ATTRIBUTE);
		selectables.add(SELECT_IS_ATTRIBUTE_AUTHORISED);
		selectables.add(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
		selectables.add(SELECT_IS_KIND_OF);
		selectables.add(SELECT_IS_KIND_OF_PART);
		selectables.add(SELECT_PHYSICAL_ID);
				
		//add configuration selectables to retrieve the status of change action to compute configuration flag
		ChangeActionUtil.addSelectablesForConfig(context, selectables);

		// All objects are read in one call, and the result is indexed by the selected physical id.
		// An object is therefore updated below only if the id used to look it up equals its
		// physical id. Rows with a null or empty physical id are dropped, and repeated ids
		// collapse to one entry.
		List<BusinessObjectWithSelect> businessObjectWithSelectValues = BusinessObject.getSelectBusinessObjectData(context, allObjectsToResolve.toArray(new String[allObjectsToResolve.size()]), selectables);
		Map<String, BusinessObjectWithSelect> businessObjectWithSelects = new HashMap<String, BusinessObjectWithSelect>();
			for(BusinessObjectWithSelect iBOWS : businessObjectWithSelectValues) {
				
				if (iBOWS.getSelectData(SELECT_PHYSICAL_ID) != null && !iBOWS.getSelectData(SELECT_PHYSICAL_ID).isEmpty()) {
					businessObjectWithSelects.put(iBOWS.getSelectData(SELECT_PHYSICAL_ID), iBOWS);
				}
				
			}
		// First pass, over mapped mirrors: each mirror, the mirrors stored under its id in
		// mirrorChangeActionMap, and those mirrors' groups are updated with the mirror's change
		// action physical id.
		for (Map.Entry<String, String> entry : changeActionPhysicalIdPerMirror.entrySet()) { 		 
			String mirrorId = entry.getKey();
			String changeActionIdForCurrentMirror = entry.getValue();
			
			BusinessObjectWithSelect boWSValue = businessObjectWithSelects.get(mirrorId);
				// Objects without a select row, such as ones whose physical id differs from the id
				// used here, are skipped without any write.
				if (boWSValue == null)
					continue;

				String oldAttS = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
				_logger.trace("oldAttribute is : {}", oldAttS);
				
				String oldAttSP = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
				_logger.trace("oldPartAttribute is : {}", oldAttSP);
				
				String kindOf = boWSValue.getSelectData(SELECT_IS_KIND_OF);
				_logger.trace("kindOf is : {}", kindOf);
				String kindOfPart = boWSValue.getSelectData(SELECT_IS_KIND_OF_PART);
				_logger.trace("kindOfPart is : {}", kindOfPart);
		
				String isInterface = boWSValue.getSelectData(SELECT_IS_INTERFACE);
				_logger.trace("isInterface is : {}", isInterface);
				
				String oldAttribute = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE);
				_logger.trace("attribute is : {}", oldAttribute);

				//compute configured status from business object with select
				boolean isConfigured = ChangeActionUtil.checkIfConfiguredFromSelectables(context, boWSValue);
				_logger.trace("isConfigured is {}", isConfigured);
				
				BusinessObject bo = new BusinessObject(mirrorId);
				
				AttributeList attributes = new AttributeList();

				// These three attribute types are built once per mirror and reused for its related
				// mirrors and their group members; open is called before each use.
				AttributeType attAUTH = new AttributeType("PLMReference.V_AuthorityControl");
				AttributeType attAUTHPart = new AttributeType("Change Controlled");
				AttributeType attCHANGEId = new AttributeType("Change Id");

				// The PLMReference authority flag is written only for PLMReference kinds whose
				// current value is not TRUE in any case. Part kinds get Change Controlled set to
				// True in the same way, so objects that already carry the flag are not rewritten.
				if(kindOf != null && kindOf.equals("TRUE") && ((oldAttS == null) || (oldAttS != null && !oldAttS.equalsIgnoreCase("TRUE")))) {
					attAUTH.open(context);
					attributes.add(new Attribute(attAUTH, "TRUE"));
				}
				if(kindOfPart != null && kindOfPart.equals("TRUE") && ((oldAttSP == null) || (oldAttSP != null && !oldAttSP.equalsIgnoreCase("TRUE")))) {
					attAUTHPart.open(context);
					attributes.add(new Attribute(attAUTHPart, "True"));
				}

				// The Change Control interface is added when the select returned null or FALSE in
				// any case; any other value leaves the interface as it is.
				if(isInterface == null || (isInterface != null && isInterface.equalsIgnoreCase("FALSE"))) {					
					bo.addBusinessInterface(context, new BusinessInterface("Change Control", new Vault("")));
				}

				//the Change Id is cleared for configured objects or completed change actions
				if(isConfigured || caCompleted.contains(changeActionIdForCurrentMirror)) {					
		
					// Clearing writes an empty value unless the Change Id already equals the empty
					// string; a null read also leads to the write.
					if(oldAttribute == null || (oldAttribute != null && !oldAttribute.equals(""))) {					
						attCHANGEId.open(context);
						attributes.add(new Attribute(attCHANGEId, ""));
					}
				}
				else if(oldAttribute == null || (oldAttribute != null && oldAttribute.isEmpty() || !oldAttribute.equals(changeActionIdForCurrentMirror))) {				
					// Because of operator precedence the test reads: null, or empty, or different
					// from the target. The change action id is therefore written unless the value
					// already matches. Example: old empty and target P1 writes P1; old P1 writes
					// nothing.
					attCHANGEId.open(context);
					attributes.add(new Attribute(attCHANGEId, changeActionIdForCurrentMirror));								
				}
				
				// Attribute values are written in one call only when at least one changed, but
				// update runs for each object that was read, even with nothing to write.
				if(!attributes.isEmpty())
					bo.setAttributeValues(context, attributes);
		
				bo.update(context);
			

		
			// The list stored in mirrorChangeActionMap under this mirror's id gives the related
			// mirrors; each receives the same rules and the same change action id as the current
			// mirror.
			List<String> mirrorsForCurrentMirror = mirrorChangeActionMap.get(mirrorId);

			if (mirrorsForCurrentMirror != null && !mirrorsForCurrentMirror.isEmpty()) {
				for (String relatedMirrorId : mirrorsForCurrentMirror) {
					
					BusinessObjectWithSelect boWSValueForMirror = businessObjectWithSelects.get(relatedMirrorId);
					if (boWSValueForMirror == null)
						continue;
					
					String oldAttSForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
					_logger.trace("mirrorOldAttribute is : {}", oldAttSForMirror);
					String oldAttSPForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
					_logger.trace("mirrorOldPartAttribute is : {}", oldAttSPForMirror);
					
					String kindOfForMirror = boWSValueForMirror.getSelectData(SELECT_IS_KIND_OF);
					_logger.trace("mirrorKindOf is : {}", kindOfForMirror);
					String kindOfPartForMirror = boWSValueForMirror.getSelectData(SELECT_IS_KIND_OF_PART);
					_logger.trace("mirrorKindOfPart is : {}", kindOfPartForMirror);
			
					String isInterfaceForMirror = boWSValueForMirror.getSelectData(SELECT_IS_INTERFACE);
					_logger.trace("mirrorIsInterface is : {}", isInterfaceForMirror);
					
					String oldAttributeForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE);
					_logger.trace("mirrorAttribute is : {}", oldAttributeForMirror);

					//compute configured status from business object with select
					boolean isConfiguredForMirror = ChangeActionUtil.checkIfConfiguredFromSelectables(context, boWSValueForMirror);
					_logger.trace("mirrorIsConfigured is {}", isConfiguredForMirror);
						
					BusinessObject boForMirrorId = new BusinessObject(relatedMirrorId);
					
					AttributeList attributesForMirror = new AttributeList();
					
					if(kindOfForMirror != null && kindOfForMirror.equals("TRUE") && ((oldAttSForMirror == null) || (oldAttSForMirror != null && !oldAttSForMirror.equalsIgnoreCase("TRUE")))) {
						attAUTH.open(context);
						attributesForMirror.add(new Attribute(attAUTH, "TRUE"));
					}
					if(kindOfPartForMirror != null && kindOfPartForMirror.equals("TRUE") && ((oldAttSPForMirror == null) || (oldAttSPForMirror != null && !oldAttSPForMirror.equalsIgnoreCase("TRUE")))) {
						attAUTHPart.open(context);
						attributesForMirror.add(new Attribute(attAUTHPart, "True"));
					}
		
					if(isInterfaceForMirror == null || (isInterfaceForMirror != null && isInterfaceForMirror.equalsIgnoreCase("FALSE"))) {					
						boForMirrorId.addBusinessInterface(context, new BusinessInterface("Change Control", new Vault("")));
					}
		
					//the Change Id is cleared for configured objects or completed change actions
					if(isConfiguredForMirror  || caCompleted.contains(changeActionIdForCurrentMirror)) {					
							
						if (oldAttributeForMirror == null || (oldAttributeForMirror != null && !oldAttributeForMirror.equals(""))) {
							attCHANGEId.open(context);
							attributesForMirror.add(new Attribute(attCHANGEId, ""));
						}
					}
					else if(oldAttributeForMirror == null || (oldAttributeForMirror != null && oldAttributeForMirror.isEmpty() || !oldAttributeForMirror.equals(changeActionIdForCurrentMirror))) {
						
						attCHANGEId.open(context);
						attributesForMirror.add(new Attribute(attCHANGEId, changeActionIdForCurrentMirror));
					}
					
					if(!attributesForMirror.isEmpty())
						boForMirrorId.setAttributeValues(context, attributesForMirror);
		
					boForMirrorId.update(context);
				
					List<String> changeControlledObjectForMirror = changeControlledMap.get(relatedMirrorId);

					// A group of size 1 holds only the mirror itself, which was just updated, so
					// it is skipped. Larger groups have every member updated with the current
					// mirror's change action id.
					if (changeControlledObjectForMirror != null && changeControlledObjectForMirror.size() != 1) {
						for (String changeControlledElementIDForMirror : changeControlledObjectForMirror) {
							
							BusinessObjectWithSelect boWSValueForChangeControlledObject = businessObjectWithSelects.get(changeControlledElementIDForMirror);
							if (boWSValueForChangeControlledObject == null)
								continue;
							
							String oldAttSForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
							_logger.trace("mirrorCompletionElementOldAttribute is : {}", oldAttSForChangeControlledObject);
							String oldAttSPForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
							_logger.trace("mirrorCompletionElementOldPartAttribute is : {}", oldAttSPForChangeControlledObject);
							
							String kindOfForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_KIND_OF);
							_logger.trace("mirrorCompletionElementKindOf is : {}", kindOfForChangeControlledObject);
							String kindOfPartForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_KIND_OF_PART);
							_logger.trace("mirrorCompletionElementKindOfPart is : {}", kindOfPartForChangeControlledObject);
					
							String isInterfaceForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_INTERFACE);
							_logger.trace("mirrorCompletionElementIsInterface is : {}", isInterfaceForChangeControlledObject);
							
							String oldAttributeForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE);
							_logger.trace("mirrorCompletionElementAttribute is : {}", oldAttributeForChangeControlledObject);

							//compute configured status from business object with select
							boolean isConfiguredForChangeControlledObject = ChangeActionUtil.checkIfConfiguredFromSelectables(context, boWSValueForChangeControlledObject);
							_logger.trace("mirrorCompletionElementIsConfigured is {}", isConfiguredForChangeControlledObject);
								
							BusinessObject boForChangeControlledObjectId = new BusinessObject(changeControlledElementIDForMirror);
							
							AttributeList attributesForChangeControlledObject = new AttributeList();
							
							if(kindOfForChangeControlledObject != null && kindOfForChangeControlledObject.equals("TRUE") && ((oldAttSForChangeControlledObject == null) || (oldAttSForChangeControlledObject != null && !oldAttSForChangeControlledObject.equalsIgnoreCase("TRUE")))) {
								attAUTH.open(context);
								attributesForChangeControlledObject.add(new Attribute(attAUTH, "TRUE"));
							}
							if(kindOfPartForChangeControlledObject != null && kindOfPartForChangeControlledObject.equals("TRUE") && ((oldAttSPForChangeControlledObject == null) || (oldAttSPForChangeControlledObject != null && !oldAttSPForChangeControlledObject.equalsIgnoreCase("TRUE")))) {
								attAUTHPart.open(context);
								attributesForChangeControlledObject.add(new Attribute(attAUTHPart, "True"));
							}
				
							if(isInterfaceForChangeControlledObject == null || (isInterfaceForChangeControlledObject != null && isInterfaceForChangeControlledObject.equalsIgnoreCase("FALSE"))) {					
								boForChangeControlledObjectId.addBusinessInterface(context, new BusinessInterface("Change Control", new Vault("")));
							}
				
							//the Change Id is cleared for configured objects or completed change actions
							if(isConfiguredForChangeControlledObject  || caCompleted.contains(changeActionIdForCurrentMirror)) {					
									
								if (oldAttributeForChangeControlledObject == null || (oldAttributeForChangeControlledObject != null && !oldAttributeForChangeControlledObject.equals(""))) {
									attCHANGEId.open(context);
									attributesForChangeControlledObject.add(new Attribute(attCHANGEId, ""));
								}
							}
							else if(oldAttributeForChangeControlledObject == null || (oldAttributeForChangeControlledObject != null && oldAttributeForChangeControlledObject.isEmpty() || !oldAttributeForChangeControlledObject.equals(changeActionIdForCurrentMirror))) {
								
								attCHANGEId.open(context);
								attributesForChangeControlledObject.add(new Attribute(attCHANGEId, changeActionIdForCurrentMirror));
							}
							
							if(!attributesForChangeControlledObject.isEmpty())
								boForChangeControlledObjectId.setAttributeValues(context, attributesForChangeControlledObject);
				
							boForChangeControlledObjectId.update(context);
							
						}
					}
				}
			}
		}		
		
		// Second pass, over unmapped change-controlled objects. No change action reported them as
		// mirrors, so the Change Id to write is chosen from their impacts and those of related
		// objects. It is then applied to the object, its related mirrors and their groups.
		for (String mirrorWithoutUndoReadyCAId : mirrorWithoutUndoReadyCA) {

			/* Retrieve mirrors and change controlled objects of the current object */
			List<String> mirrorObjForCurrentObjectId = mirrorChangeActionMap.get(mirrorWithoutUndoReadyCAId);
			// mirrorObjForCurrentObjectId comes from mirrorChangeActionMap under this object's id;
			// it is null when no entry exists, and the mirror steps below are then skipped.
			List<String> changeControlledObjForCurrentObjectId = changeControlledMap.get(mirrorWithoutUndoReadyCAId);

			Map<String, List<String>> changeControlledObjectListForMirror = new HashMap<String, List<String>>();

			if (mirrorObjForCurrentObjectId != null) {
				for (String idToMap : mirrorObjForCurrentObjectId) {
					if (idToMap == null || idToMap.isEmpty())
						continue;

					// Each related mirror is paired with its group from changeControlledMap, which
					// is null for a mirror never looked up.
					changeControlledObjectListForMirror.put(idToMap, changeControlledMap.get(idToMap));
				}
			}

			// get the impacts from already queried impacts
			Map<String, String> mirrorObjForCurrentObjectIdImpacts = impactsMap.get(mirrorWithoutUndoReadyCAId);

			// Impact entries of all related mirrors are merged by key, and the first value seen is
			// kept, so the mirror iterated first wins a conflict.
			Map<String, String> mirrorImpactsToCollapse = new HashMap<>();

			if (mirrorObjForCurrentObjectId != null) {
				for (String idToMap : mirrorObjForCurrentObjectId) {
					if (idToMap == null || idToMap.isEmpty())
						continue;

					Map<String, String> impactsFromSingleMirror = impactsMap.get(idToMap);
					// Requires an impactsMap entry for each id read here, since entrySet is called
					// on the result directly; these ids were all part of the impact query above.
					for (Map.Entry<String, String> ent : impactsFromSingleMirror.entrySet()) {

						if (mirrorImpactsToCollapse.get(ent.getKey()) == null)
							mirrorImpactsToCollapse.put(ent.getKey(), ent.getValue());
					}
				}
			}

			Map<String, String> changeControlledImpacts = new HashMap<>();

			// Group impacts are merged only for groups larger than one, since a singleton group is
			// the object itself, whose impacts are read separately.
			if (changeControlledObjForCurrentObjectId != null && changeControlledObjForCurrentObjectId.size() > 1) {

				for (String changeControlledObjectId : changeControlledObjForCurrentObjectId) {

					Map<String, String> impactsFromSingleMirror = impactsMap.get(changeControlledObjectId);
					for (Map.Entry<String, String> ent : impactsFromSingleMirror.entrySet()) {
						if (changeControlledImpacts.get(ent.getKey()) == null)
							changeControlledImpacts.put(ent.getKey(), ent.getValue());
					}
				}
			}

			Map<String, String> mirrorObjectsOfChangeControlledObjects = new HashMap<>();

			if (changeControlledObjectListForMirror != null && !changeControlledObjectListForMirror.isEmpty()) {
				for (Map.Entry<String, List<String>> entry : changeControlledObjectListForMirror.entrySet()) {
					// Groups of related mirrors with at most one member are skipped for the same
					// reason.
					if (entry.getValue() == null || entry.getValue().size() <= 1)
						continue;

					for (String changeControlledObjectId : entry.getValue()) {

						Map<String, String> impactsFromSingleMirror = impactsMap.get(changeControlledObjectId);
						for (Map.Entry<String, String> ent : impactsFromSingleMirror.entrySet()) {
							if (mirrorObjectsOfChangeControlledObjects.get(ent.getKey()) == null)
								mirrorObjectsOfChangeControlledObjects.put(ent.getKey(), ent.getValue());
						}
					}
				}
			}

			// keep the keys with 'OnGoing' status
			List<String> objectIdsToSetChangeId = new ArrayList<String>();

			// Only keys whose status is exactly OnGoing, compared case-sensitively, are kept as
			// candidate Change Id values.
			if (mirrorObjForCurrentObjectIdImpacts != null) {
				for (Map.Entry<String, String> entry : mirrorObjForCurrentObjectIdImpacts.entrySet()) {
					if (entry.getValue().equals("OnGoing")) {
						objectIdsToSetChangeId.add(entry.getKey());
					}
				}
			}

			List<String> objectIdsToSetChangeIdForMirrorObjects = new ArrayList<String>();

			if (mirrorImpactsToCollapse != null) {
				for (Map.Entry<String, String> entry : mirrorImpactsToCollapse.entrySet()) {
					if (entry.getValue().equals("OnGoing")) {
						objectIdsToSetChangeIdForMirrorObjects.add(entry.getKey());
					}
				}
			}

			List<String> objectIdsToSetChangeIdForChangeControlledObjects = new ArrayList<String>();

			if (changeControlledImpacts != null) {
				for (Map.Entry<String, String> entry : changeControlledImpacts.entrySet()) {
					if (entry.getValue().equals("OnGoing")) {
						objectIdsToSetChangeIdForChangeControlledObjects.add(entry.getKey());
					}
				}
			}

			List<String> objectIdsToSetChangeIdForMirrorObjectsOfChangeControlledObjects = new ArrayList<String>();

			if (mirrorObjectsOfChangeControlledObjects != null) {
				for (Map.Entry<String, String> entry : mirrorObjectsOfChangeControlledObjects.entrySet()) {
					if (entry.getValue().equals("OnGoing")) {
						objectIdsToSetChangeIdForMirrorObjectsOfChangeControlledObjects.add(entry.getKey());
					}
				}
			}

			// Taken from the first non-empty OnGoing list in priority order: the object's own
			// impacts, then its group, then its related mirrors, then those mirrors' groups.
			// Within a list the first key follows HashMap iteration order, so with several OnGoing
			// keys the choice does not follow insertion order. With no OnGoing key the value stays
			// empty.
			String ongoingCaId = "";

			if(!objectIdsToSetChangeId.isEmpty()) {
				ongoingCaId = objectIdsToSetChangeId.get(0);				
			}			
			else if (!objectIdsToSetChangeIdForChangeControlledObjects.isEmpty()) {
				ongoingCaId = objectIdsToSetChangeIdForChangeControlledObjects.get(0);
			} 
			else if (!objectIdsToSetChangeIdForMirrorObjects.isEmpty()) {
				ongoingCaId = objectIdsToSetChangeIdForMirrorObjects.get(0);
			} 
			else if (!objectIdsToSetChangeIdForMirrorObjectsOfChangeControlledObjects.isEmpty()) {
				ongoingCaId = objectIdsToSetChangeIdForMirrorObjectsOfChangeControlledObjects.get(0);
			}

			
			// The impacts are computed before the presence of select data is checked, so an object
			// with no select row is still scanned but never written.
			BusinessObjectWithSelect boWSValue = businessObjectWithSelects.get(mirrorWithoutUndoReadyCAId);
			if (boWSValue == null)
				continue;

			String oldAtt = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
			_logger.trace("oldAttribute is : {}", oldAtt);
			String oldAttP = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
			_logger.trace("oldPartAttribute is : {}", oldAttP);
			String kindOf = boWSValue.getSelectData(SELECT_IS_KIND_OF);
			_logger.trace("kindOf is : {}", kindOf);
			String kindOfPart = boWSValue.getSelectData(SELECT_IS_KIND_OF_PART);
			_logger.trace("kindOfPart is : {}", kindOfPart);
			String isInterface = boWSValue.getSelectData(SELECT_IS_INTERFACE);
			_logger.trace("isInterface is : {}", isInterface);
			String oldAttribute = boWSValue.getSelectData(SELECT_IS_ATTRIBUTE);
			_logger.trace("attribute is : {}", oldAttribute);

			// compute configured status from business object with select
			boolean isConfigured = ChangeActionUtil.checkIfConfiguredFromSelectables(context, boWSValue);
			_logger.trace("isConfigured is {}", isConfigured);

			BusinessObject bo = new BusinessObject(mirrorWithoutUndoReadyCAId);

			AttributeList attributes = new AttributeList();

			// New attribute types for each object, reused for its mirrors and their groups as in
			// the first pass.
			AttributeType attAUTH = new AttributeType("PLMReference.V_AuthorityControl");
			AttributeType attAUTHPart = new AttributeType("Change Controlled");
			AttributeType attCHANGEId = new AttributeType("Change Id");

			if (kindOf != null && kindOf.equals("TRUE")
					&& ((oldAtt == null) || (oldAtt != null && !oldAtt.equalsIgnoreCase("TRUE")))) {
				attAUTH.open(context);
				attributes.add(new Attribute(attAUTH, "TRUE"));
			}
			if (kindOfPart != null && kindOfPart.equals("TRUE")
					&& ((oldAttP == null) || (oldAttP != null && !oldAttP.equalsIgnoreCase("TRUE")))) {
				attAUTHPart.open(context);
				attributes.add(new Attribute(attAUTHPart, "True"));

			}

			if (isInterface == null || (isInterface != null && isInterface.equalsIgnoreCase("FALSE"))) {
				bo.addBusinessInterface(context, new BusinessInterface("Change Control", new Vault("")));
			}

			// the Change Id is cleared for configured objects or completed change actions
			if (isConfigured || caCompleted.contains(ongoingCaId)) {

				// The same clearing rule as in the first pass, driven by ongoingCaId.
				if (oldAttribute == null || (oldAttribute != null && !oldAttribute.equals(""))) {
					attCHANGEId.open(context);
					attributes.add(new Attribute(attCHANGEId, ""));
				}
			} else if (oldAttribute == null || (oldAttribute != null && oldAttribute.isEmpty()
					|| !oldAttribute.equals(ongoingCaId))) {

				// Example: with no OnGoing impact, ongoingCaId is empty. An unconfigured object
				// with Change Id P1 then gets the empty value, and one whose Change Id is already
				// empty is written empty again through the isEmpty branch.
				attCHANGEId.open(context);
				attributes.add(new Attribute(attCHANGEId, ongoingCaId));
			}

			if (!attributes.isEmpty())
				bo.setAttributeValues(context, attributes);

			bo.update(context);

			// Objects without related mirrors stop here; otherwise each mirror and its larger
			// group get the same ongoingCaId.
			if (mirrorObjForCurrentObjectId == null || mirrorObjForCurrentObjectId.isEmpty())
				continue;

			for (String mirrorId : mirrorObjForCurrentObjectId) {

				if (mirrorId == null || mirrorId.isEmpty())
					continue;

				BusinessObjectWithSelect boWSValueForMirror = businessObjectWithSelects.get(mirrorId);
				if (boWSValueForMirror == null)
					continue;

				String oldAttSForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
				_logger.trace("mirrorOldAttribute is : {}", oldAttSForMirror);
				String oldAttSPForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
				_logger.trace("mirrorOldPartAttribute is : {}", oldAttSPForMirror);

				String kindOfForMirror = boWSValueForMirror.getSelectData(SELECT_IS_KIND_OF);
				_logger.trace("mirrorKindOf is : {}", kindOfForMirror);
				String kindOfPartForMirror = boWSValueForMirror.getSelectData(SELECT_IS_KIND_OF_PART);
				_logger.trace("mirrorKindOfPart is : {}", kindOfPartForMirror);

				String isInterfaceForMirror = boWSValueForMirror.getSelectData(SELECT_IS_INTERFACE);
				_logger.trace("mirrorIsInterface is : {}", isInterfaceForMirror);

				String oldAttributeForMirror = boWSValueForMirror.getSelectData(SELECT_IS_ATTRIBUTE);
				_logger.trace("mirrorAttribute is : {}", oldAttributeForMirror);

				// compute configured status from business object with select
				boolean isConfiguredForMirror = ChangeActionUtil
						.checkIfConfiguredFromSelectables(context, boWSValueForMirror);
				_logger.trace("mirrorIsConfigured is {}", isConfiguredForMirror);

				BusinessObject boForMirrorId = new BusinessObject(mirrorId);

				AttributeList attributesForMirror = new AttributeList();

				if (kindOfForMirror != null && kindOfForMirror.equals("TRUE")
						&& ((oldAttSForMirror == null) || (oldAttSForMirror != null && !oldAttSForMirror.equalsIgnoreCase("TRUE")))) {
					attAUTH.open(context);
					attributesForMirror.add(new Attribute(attAUTH, "TRUE"));
				}
				if (kindOfPartForMirror != null && kindOfPartForMirror.equals("TRUE")
						&& ((oldAttSPForMirror == null) || (oldAttSPForMirror != null && !oldAttSPForMirror.equalsIgnoreCase("TRUE")))) {
					attAUTHPart.open(context);
					attributesForMirror.add(new Attribute(attAUTHPart, "True"));

				}

				if (isInterfaceForMirror == null || (isInterfaceForMirror != null && isInterfaceForMirror.equalsIgnoreCase("FALSE"))) {
					boForMirrorId.addBusinessInterface(context,
							new BusinessInterface("Change Control", new Vault("")));
				}

				// the Change Id is cleared for configured objects or completed change actions
				if (isConfiguredForMirror || caCompleted.contains(ongoingCaId)) {

					if (oldAttributeForMirror == null || (oldAttributeForMirror != null && !oldAttributeForMirror.equals(""))) {
						attCHANGEId.open(context);
						attributesForMirror.add(new Attribute(attCHANGEId, ""));
					}
				} else if (oldAttributeForMirror == null || (oldAttributeForMirror != null && oldAttributeForMirror.isEmpty()
						|| !oldAttributeForMirror.equals(ongoingCaId))) {

					attCHANGEId.open(context);
					attributesForMirror.add(new Attribute(attCHANGEId, ongoingCaId));
				}

				if (!attributesForMirror.isEmpty())
					boForMirrorId.setAttributeValues(context, attributesForMirror);

				boForMirrorId.update(context);

				List<String> changeControlledObjectListForMirrorId = changeControlledMap.get(mirrorId);

				// As in the first pass, groups of exactly one are skipped; an empty group passes
				// the test but loops over nothing.
				if (changeControlledObjectListForMirrorId != null && changeControlledObjectListForMirrorId.size() != 1) {
					for (String changeControlledElementIDForMirror : changeControlledObjectListForMirrorId) {

						BusinessObjectWithSelect boWSValueForChangeControlledObject = businessObjectWithSelects.get(changeControlledElementIDForMirror);
						if (boWSValueForChangeControlledObject == null)
							continue;

						String oldAttSForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED);
						_logger.trace("mirrorCompletionElementOldAttribute is : {}", oldAttSForChangeControlledObject);
						String oldAttSPForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE_AUTHORISED_PART);
						_logger.trace("mirrorCompletionElementOldPartAttribute is : {}", oldAttSPForChangeControlledObject);

						String kindOfForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_KIND_OF);
						_logger.trace("mirrorCompletionElementKindOf is : {}", kindOfForChangeControlledObject);
						String kindOfPartForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_KIND_OF_PART);
						_logger.trace("mirrorCompletionElementKindOfPart is : {}", kindOfPartForChangeControlledObject);

						String isInterfaceForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_INTERFACE);
						_logger.trace("mirrorCompletionElementIsInterface is : {}", isInterfaceForChangeControlledObject);

						String oldAttributeForChangeControlledObject = boWSValueForChangeControlledObject.getSelectData(SELECT_IS_ATTRIBUTE);
						_logger.trace("mirrorCompletionElementAttribute is : {}", oldAttributeForChangeControlledObject);

						// compute configured status from business object with select
						boolean isConfiguredForChangeControlledObject = ChangeActionUtil
								.checkIfConfiguredFromSelectables(context, boWSValueForChangeControlledObject);
						_logger.trace("mirrorCompletionElementIsConfigured is {}", isConfiguredForChangeControlledObject);

						BusinessObject boForChangeControlledObjectId = new BusinessObject(changeControlledElementIDForMirror);

						AttributeList attributesForChangeControlledObject = new AttributeList();

						if (kindOfForChangeControlledObject != null && kindOfForChangeControlledObject.equals("TRUE")
								&& ((oldAttSForChangeControlledObject == null) || (oldAttSForChangeControlledObject != null && !oldAttSForChangeControlledObject.equalsIgnoreCase("TRUE")))) {
							attAUTH.open(context);
							attributesForChangeControlledObject.add(new Attribute(attAUTH, "TRUE"));
						}
						if (kindOfPartForChangeControlledObject != null && kindOfPartForChangeControlledObject.equals("TRUE")
								&& ((oldAttSPForChangeControlledObject == null) || (oldAttSPForChangeControlledObject != null && !oldAttSPForChangeControlledObject.equalsIgnoreCase("TRUE")))) {
							attAUTHPart.open(context);
							attributesForChangeControlledObject.add(new Attribute(attAUTHPart, "True"));

						}

						if (isInterfaceForChangeControlledObject == null || (isInterfaceForChangeControlledObject != null && isInterfaceForChangeControlledObject.equalsIgnoreCase("FALSE"))) {
							boForChangeControlledObjectId.addBusinessInterface(context, new BusinessInterface("Change Control", new Vault("")));
						}

						// the Change Id is cleared for configured objects or completed change actions
						if (isConfiguredForChangeControlledObject || caCompleted.contains(ongoingCaId)) {

							if (oldAttributeForChangeControlledObject == null || (oldAttributeForChangeControlledObject != null && !oldAttributeForChangeControlledObject.equals(""))) {
								attCHANGEId.open(context);
								attributesForChangeControlledObject.add(new Attribute(attCHANGEId, ""));
							}
						} else if (oldAttributeForChangeControlledObject == null || (oldAttributeForChangeControlledObject != null && oldAttributeForChangeControlledObject.isEmpty()
								|| !oldAttributeForChangeControlledObject.equals(ongoingCaId))) {

							attCHANGEId.open(context);
							attributesForChangeControlledObject.add(new Attribute(attCHANGEId, ongoingCaId));
						}

						if (!attributesForChangeControlledObject.isEmpty())
							boForChangeControlledObjectId.setAttributeValues(context, attributesForChangeControlledObject);

						boForChangeControlledObjectId.update(context);

					}
				}
			}

		}
		
        // One commit covers every attribute and interface change of both passes, so a failure in
        // either pass leaves none of them written.
        context.commit();
        }
        catch (Exception e1) {
            // On any failure the stack trace is printed, the active transaction, if any, is
            // aborted and the exception is rethrown. Transactions already committed above stay
            // committed.
            e1.printStackTrace();
            if ( context.isTransactionActive() ) context.abort();
            throw e1;
        }
        finally{
            // Runs after a commit, the early return or a failure, balancing the push in
            // goSuperUser.
            this.restoreUser(context);
        }
      // Reached only when the try block finishes normally; the early return and the rethrow skip
      // this trace.
      _logger.trace("Exit Time in the trigger FT JPO : {}", System.currentTimeMillis());
        // Each normal path returns 0; failures reach the caller as exceptions, not as a nonzero
        // code.
        return 0;
    }
   
    /**
     *  Deactivated trigger program, does nothing.
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args An array of String arguments for this method. 
     * @throws Exception if the operation fails
     */
    public int ChangeLogCreationActionTransaction2(Context context,String[] args) throws Exception
    {
       // Neither context nor args is read.
       return 0;
    }
    
   /**
    * Pushes a context onto ctx with null user, password and vault arguments; each call must be
    * paired with one restoreUser on the same context.
    */
   private void goSuperUser(Context ctx) throws MatrixException{
       ContextUtil.pushContext(ctx,null, null, null);
          
   }
   
   /**
    * Pops the context pushed by goSuperUser, returning ctx to the user it had before.
    */
   private void restoreUser(Context ctx) throws MatrixException{
       ContextUtil.popContext(ctx);
          
   }
   
}
