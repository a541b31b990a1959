import com.dassault_systemes.enovia.changeaction.impl.ChangeAction;
import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionMirrorObjectNotAssociatedException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectDoesNotExistException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectNotFrozenException;
import com.dassault_systemes.enovia.changeaction.servicesimpl.ChangeActionChecks;
import com.dassault_systemes.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.dassault_systemes.enovia.changedependencies.factory.ChangeDependenciesFactory;
import com.dassault_systemes.enovia.changedependencies.interfaces.IChangeDependencyLink;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The <code>UnifiedChangeActionECMTriggers_mxJPO</code> class represents the trigger JPO for the architecture.
 *
 */
public class UnifiedChangeActionECMTriggers_mxJPO {
	
	/**
	 * The logger is created under the ChangeAction category, so its trace output is controlled by
	 * that class's logging configuration, not by this JPO's name.
	 */
	protected static final XLogger _log = XLoggerFactory.getXLogger(ChangeAction.class);
	
	/**
	 * Trigger result codes used throughout: 0 lets the event go ahead, 1 marks the check as failed
	 * and stops the promotion or deletion.
	 */
	static private int okTrigger = 0;
	static private int noTrigger = 1;



	/**
	 * Check if proposed and realized are in frozen state.<br/>
	 * Display a notification to the user if this condition is not true. 
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM. 
	 * @return
	 * @throws Exception
	 */
	public int checkRealizedFrozenOrApproved(Context context, String[] args) throws Exception {
		// The ECM id in args[0] is resolved before the try block, so failures in getChangeAction
		// are not turned into a notice here.
		_log.trace("checkRealizedFrozenOrApproved start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		try{
			ChangeActionChecks.checkProposedRealizedFrozen(context, changeAction);
		}catch(ChangeActionObjectDoesNotExistException e ){
			_log.catching(e);
			String notice = EnoviaResourceBundle.getProperty(context, 
					"emxEnterpriseChangeMgtStringResource",
					context.getLocale(), "UnifiedChangeMgt.Notice.ObjectNotAccesible");
					MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });

			throw new Exception(notice);

		}catch(ChangeActionObjectNotFrozenException e){
			_log.catching(e);
			String notice="";
			// The exception message holds two lists separated by '#': non-frozen object ids first,
			// then non-frozen relationship entries. Both lists are comma-separated, for example
			// "id1,id2#x:rel1". With no '#', only the object list is read.
			String[] nonFrozenLists = e.getMessage().split("#");
			String objectNonFrozenList = nonFrozenLists[0];
			String relNonFrozenList=null;
			if(nonFrozenLists.length>1){
				relNonFrozenList=nonFrozenLists[1];
			}  
			// An empty object part, as in "#x:rel1", adds no object lines.
			if(objectNonFrozenList!=null && !objectNonFrozenList.isEmpty()){
				String [] objectArray = objectNonFrozenList.split(",");
				for(int i=0;i<objectArray.length;i++){
					notice+=ChangeActionServices.getFormattedNoticeFromObjectId(context, objectArray[i], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeMgt.Notice.ProposedRealizedNotInFrozenStateDetailed")+"\n";
				}
			}
			if(relNonFrozenList!=null && !relNonFrozenList.isEmpty()){
				String [] relArray = relNonFrozenList.split(",");
				for(int i=0;i<relArray.length;i++){
					// A relationship entry without ':' cannot be resolved to a relationship id, so
					// a generic line is added instead. The loop then moves on to the next entry.
					if (!relArray[i].contains(":")) {
						notice+="At least one instance is not frozen \n";
						continue;
					}
					// For "x:rel1", the second segment "rel1" is the relationship id passed on.
					// Anything after a second ':' is ignored.
					String[] relId = relArray[i].split(":");
					notice+=ChangeActionServices.getFormattedNoticeFromRelId(context, relId[1], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeMgt.Notice.ProposedRealizedRelNotInFrozenStateDetailed")+"\n";
				}
			}
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
			throw new Exception(notice);
		}catch(ChangeActionMirrorObjectNotAssociatedException e){
			_log.catching(e);
			String notice="";
			// Here the whole exception message is one comma-separated list of mirror object ids,
			// with one notice line per id.
			String[] mirrorObjectIds = e.getMessage().split(",");
			for(int i=0;i<mirrorObjectIds.length;i++){
				notice+=ChangeActionServices.getFormattedNoticeFromObjectId(context, mirrorObjectIds[i], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeMgt.Notice.MirrorObjectNotAssociatedDetailed")+"\n";
			}
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
			throw new Exception(notice);			
		}catch(Exception e){
			_log.catching(e);
			throw e;
		}
		_log.trace("checkRealizedFrozenOrApproved end");
		return(okTrigger); 
	}
	
	
	/**
	 * Check if the ECM has reviewers or a route template connected.<br/>
	 * <li> If this is true, then no action is performed
	 * <li> If this is false, then ECM cannot be promoted.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int checkForReviewersOrRouteTemplate(Context context, String[] args) throws Exception {
		_log.trace("checkForReviewersOrRouteTemplate start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		int ret = ChangeActionChecks.checkChangeActionHasReviewerOrRouteTemplate(context, changeAction);
		_log.trace("checkForReviewersOrRouteTemplate end {}", ret);
		return(ret); 
	}
	
	/**
	 * Check if the ECM is connected to a CO in INWORK state, or is a standalone ECM is in INWORK state.<br/>
	 * <li> If this is true, then no action is performed
	 * <li> If this is false, then ECM cannot be promoted.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int checkCoStatusOrStandaloneInWork(Context context, String[] args) throws Exception {
		_log.trace("checkCoStatusOrStandaloneInWork start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		int ret = ChangeActionChecks.checkCoStatusOrStandaloneInWork(context, changeAction);
		_log.trace("checkCoStatusOrStandaloneInWork end: {}", ret);
		return(ret); 
	}
	
	/**
	 * Check there is at least one proposed only or one realized only in the ECM.<br/>
	 * <li> If this is true, then no action is performed
	 * <li> If this is false, then ECM cannot be promoted and a notice is displayed to the user.
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM. 
	 * @return
	 * @throws Exception
	 */
	public int checkAtLeastOneRealizedOrProposed(Context context, String[] args) throws Exception {
		_log.trace("entering checkAtLeastOneRealizedOrProposed with input {}", args[0]);
		// The check starts as failing and only passes when at least one proposed or realized item
		// is found. A null list counts as empty.
		int ret = noTrigger;
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		List proposeds = changeAction.getProposed(context);
		if(proposeds != null && proposeds.size() > 0){
			ret = okTrigger;
		}else{
			// Realized items are read only when there is no proposed item. Transferred realized
			// items do not count towards the minimum.
			List realizeds = changeAction.getRealizedWithoutTransferred(context);
			if(realizeds != null && realizeds.size() > 0){
				ret = okTrigger;
			}
		}
		if(ret == noTrigger){
			String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
					context.getLocale(), "UnifiedChangeMgt.Notice.AtLeastOneProposedOrRealizedNeeded");
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });		
		}
		return(ret); 
	}
	/**
	 * Create and start the approval routes from the route template and reviewers connected to the ECM.<br/>
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM. 
	 * @return
	 * @throws Exception
	 */
	public int createAndStartRouteFromTemplateOrReviewers(Context context, String[] args) throws Exception {		
		_log.trace("createAndStartRouteFromTemplateOrReviewers start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		changeAction.createRoutesFromTemplateAndReviewers(context, "Approval");		
		_log.trace("createAndStartRouteFromTemplateOrReviewers end");
		return(okTrigger); 
	}
	
	/**
	 * Stop the routes connected to this ECM when it is demoted.<br/>
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM. 
	 * @return
	 * @throws Exception
	 */
	public int stopRouteAtCADemote(Context context, String[] args) throws Exception {
		_log.trace("stopRouteAtCADemote start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		changeAction.stopRouteConnectedToCA(context);	
		_log.trace("stopRouteAtCADemote end");
		return(okTrigger); 
	}
	
	/**
	 * Check all routes of the ECM are approved before promotion.
	 * Display a notice if not; the trigger itself always succeeds.
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM, the message key at index 3 and the property key at index 4. 
	 * @return
	 * @throws Exception
	 */
	public int checkAllRoutesAreCompleted(Context context, String[] args) throws Exception {//NOPMD
		// This check only warns. It returns okTrigger even when some routes are not approved, so
		// promotion is never blocked here.
		_log.trace("checkAllRoutesAreCompleted start: {}",args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);		
		boolean ret = ChangeActionChecks.checkChangeActionHasAllRoutesApproved(context, changeAction);
		_log.trace("ret : {}",ret);
		if(!ret){
			// args[3] is the message key and args[4] the resource bundle name. They are read only
			// when routes are missing approval, so shorter args fail only on that path.
			String messageKey = args[3];
			_log.trace("messageKey : {}",messageKey);
			String propertyKey =  args[4];
			_log.trace("propertyKey : {}",propertyKey);
			String msgDisp = EnoviaResourceBundle.getProperty(context, 
					propertyKey, context.getLocale(), messageKey);
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { msgDisp });
		}
		_log.trace("checkAllRoutesAreCompleted end");
		return(okTrigger); 
	}
	
	
	/**
	 * If the change action is the last child of its father, promote the father if any.<br/>
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM, the subject key, the message key and the property key. 
	 * @return
	 * @throws Exception
	 */
	public int checkForLastCA(Context context, String[] args) throws Exception {//NOPMD
		_log.trace("checkForLastCA start");
		
		// Argument order: ECM id, subject key, message key, property key. All are passed as they
		// are to the service that promotes the parent.
		String changeActionId = args[0];
		_log.trace("changeActionId : {}",changeActionId);
		
		String subjectKey = args[1];
		_log.trace("subjectKey : {}",subjectKey);
		
		String messageKey = args[2];
		_log.trace("messageKey : {}",messageKey);
		
		String propertyKey=  args[3];
		_log.trace("propertyKey : {}",propertyKey);
		
		ChangeActionServices dao = new ChangeActionServices();
		
		dao.checkIfChangeObjectIsLastChildAndPromoteFatherIfAny(context, changeActionId, subjectKey, messageKey, propertyKey);
		
		_log.trace("checkForLastCA end");
		
		return(okTrigger);
	}
	
	
	/**
	 * Check if the ECM is connected to a CO in APPROVED state, or is a standalone ECM is in APPROVED state.<br/>
	 * <li> If this is true, then no action is performed
	 * <li> If this is false, then ECM cannot be promoted.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int checkCoStatusOrStandaloneApproved(Context context, String[] args) throws Exception {
		_log.trace("checkCoStatusOrStandaloneApproved start {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		int ret = ChangeActionChecks.checkCoStatusOrStandaloneApproved(context, changeAction);
		_log.trace("checkCoStatusOrStandaloneApproved end {}", ret);
		return(ret); 
	}
	
	/**
	 * Check the reviewers and the baseline of the ECM.<br/>
	 * <li> If this is true, then no action is performed
	 * <li> If this is false, then ECM cannot be promoted.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int checkReviewersAndBaseline(Context context, String[] args) throws Exception {		
		_log.trace("checkReviewersAndBaseline start {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);		
		// This returns without showing a notice here and skips the end trace.
		if(!changeAction.checkReviewersAndBaseline(context)){
        	return(noTrigger);
		}
		_log.trace("checkReviewersAndBaseline end");
		return(okTrigger);
	}	
	
	/**
	 * Check if an change Action is on hold.<br/>
	 * Check if an change Action before In Work has a connected CR, and no connected CO.<br/>
	 * In both cases a notice is displayed and 1 is returned.<br/><br/>
	 * @param context
	 * @param args args must contain the object id of the ECM.
	 * @return int
	 * @throws Exception
	 */
	public int checkIfCaIsOnHold(Context context, String[] args) throws Exception {
		_log.trace("checkIfCaIsOnHold start {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		
		// The on-hold test takes priority. A CA that is on hold is refused before its state is
		// examined.
		if(changeAction.isOnHold(context)){
			_log.trace("Ca is on Hold");
			String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
					context.getLocale(), "UnifiedChangeMgt.Notice.CaOnHold");
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });			
			return(noTrigger);
		}else if(changeAction.isBeforeInWork(context)){
			_log.trace("Ca is Prepare");
			BusinessObject cr     = changeAction.getConnectedChangeRequest(context);
			BusinessObject co     = changeAction.getConnectedChangeOrder(context);
			// The ECM is blocked only when it is before In Work, has a change request and has no
			// change order. A CR together with a CO, or no CR at all, passes.
			if(cr != null && co == null){
				_log.trace("Ca is CR only");
				String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
						context.getLocale(), "UnifiedChangeMgt.Notice.CaCrOnly");
				MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
				return(noTrigger);				
			}
		}
		_log.trace("checkIfCaIsOnHold end");
		return(okTrigger);
	}
	
	/**
	 * Send a mail related to the dependencies of this Change Action when it is demoted.<br/><br/>
	 * 
	 * @param context
	 * @param args args must contain the object id of the ECM and the from state.
	 * @return int
	 * @throws Exception
	 */
	public int notifyOtherOwnerThatDependencyIsDemoted(Context context, String[] args) throws Exception {
		_log.trace("notifyOtherOwnerThatDependencyIsDemoted start objectid : {}, fromState : {}",args[0], args[1]);
		ChangeActionServices.sendMailRelatedToDependencies(context, args[0], args[1]);
		_log.trace("notifyOtherOwnerThatDependencyIsDemoted end");
		return(okTrigger);
	}	
	
	/**
	 * Check if all the dependencies and coDependencies object have been previously promoted into a same or upper State<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * Return 0 if the check is validated, 1 otherwise.<br/><br/>
	 * 
	 * @param context
	 * @param args must contain the object id and the next state.
	 * @return int
	 * @throws Exception
	 */
	public int checkDependenciesAndCoDependencies(Context context, String[] args) throws Exception {
		_log.trace("checkDependenciesAndCoDependencies start objectId : {}, nextState : {}",args[0], args[1]);
		// args[1] is the target state of the promotion, not the current one.
		boolean isCheckValid = ChangeActionServices.checkDependenciesAndCoDependenciesForPromote(context, args[0], args[1]);
		_log.trace("isCheckValid {}",isCheckValid);
		return isCheckValid ? okTrigger : noTrigger;
	}
	
	/**
	 * Check if upstream flowdowns states are not in Cancelled or previous than change action state<br/><br/>
	 * 
	 * @param context
	 * @param args
	 * @return int
	 * @throws Exception
	 */
	public int checkUpstreamDownstreamChangeActions(Context context, String[] args) throws Exception {
		_log.trace("checkUpstreamDownstreamChangeActions start {}",args[0]);
		ChangeAction ca = ChangeActionServices.getChangeAction(context, args[0]);
		
		// Upstream CAs are those linked by flowdowns where this CA is the downstream side. Each
		// link's target id is loaded as a ChangeAction. An empty list passes every branch.
		List<IChangeDependencyLink> upstreamDownstreamLinks = ChangeDependenciesFactory.getChangeDependenciesServices()
				.retrieveFlowdownWhereInputIsDownstream(context, ca.getChangeActionPhysicalId());
		List<ChangeAction> upstreamCAs = new ArrayList<>();
		for (IChangeDependencyLink l : upstreamDownstreamLinks) {
			upstreamCAs.add(ChangeActionServices.getChangeAction(context, l.getLinkToId()));
		}
		
		// The notice is resolved before the state checks and is the same for every failing branch.
		String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
				context.getLocale(), "UnifiedChangeMgt.Notice.UpstreamCAShouldBePromotedBeforeAndNotCancelled");
		// The branches are exclusive. Only the first state threshold this CA has not yet reached
		// is checked. For example, a CA before In Work needs every upstream CA to be at least In
		// Work and not cancelled. A CA at or after Approved is not checked at all.
		if (ca.isBeforeInWork(context)) {
			for (ChangeAction upstreamCA : upstreamCAs) {
				// The first offending upstream CA stops the check, so only one notice is shown.
				if (upstreamCA.isBeforeInWork(context) || upstreamCA.isCancelled(context)) {
					MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
					return noTrigger;
				}
			}
		}
		else if (ca.isBeforeApproval(context)) {
			for (ChangeAction upstreamCA : upstreamCAs) {
				if (upstreamCA.isBeforeApproval(context) || upstreamCA.isCancelled(context)) {
					MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
					return noTrigger;
				}
			}
		}
		else if (ca.isBeforeApproved(context)) {
			for (ChangeAction upstreamCA : upstreamCAs) {
				if (upstreamCA.isBeforeApproved(context) || upstreamCA.isCancelled(context)) {
					MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
					return noTrigger;
				}
			}
		}
		_log.trace("checkUpstreamDownstreamChangeActions end");
		return(okTrigger);
	}
	
	/**
	 * Send a notification about the ECM to the selected owner, contributors, reviewers, followers and co-owners.
	 * 
	 * @param context
	 * @param args must contain the object id of the ECM, the subject, message and property keys, then "1" flags for each recipient kind. 
	 * @return
	 * @throws Exception
	 */
	public int notificationTrigger(Context context, String[] args) throws Exception {
		_log.trace("notificationTrigger start");
		
		String changeActionId = args[0];
		_log.trace("changeActionId is {}",changeActionId);
		
		String subjectKey = args[1];
		_log.trace("subjectKey is {}",subjectKey);
		
		String messageKey = args[2];
		_log.trace("messageKey is {}",messageKey);
		
		String propertyKey =  args[3];
		_log.trace("propertyKey is {}",propertyKey);
		
		String toOwner = args[4];
		_log.trace("toOwner is {}",toOwner);
		
		String toContributor = args[5];
		_log.trace("toContributor is {}",toContributor);
		
		String toReviewer = args[6];
		_log.trace("toReviewer is {}",toReviewer);
		
		String toFollower = args[7];
		_log.trace("toFollower is {}",toFollower);
		
		String toCoOwner = args[8];
		_log.trace("toCoOwner is {}",toCoOwner);
		
		// A recipient group is notified only when its flag is exactly "1". Values such as null,
		// "0", "true" or " 1" leave it off. args must hold at least nine entries, or reading
		// args[8] throws.
		boolean notifyOwner = false;
		if(toOwner != null && toOwner.equals("1")){
			notifyOwner = true;
		}

		boolean notifyContributors = false;
		if(toContributor != null && toContributor.equals("1")){
			notifyContributors = true;
		}
		
		boolean notifyReviewers = false;
		if(toReviewer != null && toReviewer.equals("1")){
			notifyReviewers = true;
		}
		
		boolean notifyFollowers = false;
		if(toFollower != null && toFollower.equals("1")){
			notifyFollowers = true;
		}
		boolean notifyCoOwner = false;
		if(toCoOwner != null && toCoOwner.equals("1")){
			notifyCoOwner = true;
		}
		_log.trace("notifyOwner is {}",notifyOwner);
		_log.trace("notifyContributors is {}",notifyContributors);
		_log.trace("notifyReviewers is {}",notifyReviewers);
		_log.trace("notifyFollowers is {}",notifyFollowers);
		_log.trace("notifyCoOwner is {}",notifyCoOwner);
		
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, changeActionId);

		ChangeActionServices.sendNotification(context, changeAction, subjectKey, messageKey, propertyKey, notifyOwner, notifyContributors, notifyReviewers, notifyFollowers, notifyCoOwner);
		
		_log.trace("notificationTrigger end");
		return(okTrigger);
	}
	
	
	/**
	 * If the Change Action policy is defined, check if the transition is allowed for the object.<br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * The result of the transition check; a notice is displayed to the user if it is not 0. 
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int ReleaseObsoleteChangeActionCheck(Context context, String[] args) throws Exception {		
		_log.trace("ReleaseObsoleteChangeActionCheck start {} {}", args[0], args[1]);
		
		// When the symbolic name policy_ChangeAction does not resolve to a schema policy, the
		// transition check is skipped and the trigger passes.
		String policyCa  = PropertyUtil.getSchemaProperty(context, "policy_ChangeAction");
		if(policyCa == null || policyCa.isEmpty() || policyCa.equals("")){
			return(okTrigger);
		}
		
		// The service result is returned as it is, so any nonzero value fails the trigger. Only a
		// nonzero result produces the generic notice.
		int ret = ChangeActionServices.checkObjectTransitionAllowed(context, args[0], args[1]);
		if(ret != okTrigger){
        	String msgDisp = EnoviaResourceBundle.getProperty(context, 
        									"emxEnterpriseChangeMgtStringResource",
                                            context.getLocale(), 
                                            "UnifiedChangeMgt.Notice.GenericECMTransitionFailure"
                                            );
        	MqlUtil.mqlCommand(context,	"notice $1", new String[] { msgDisp });        	
        }
		_log.trace("ReleaseObsoleteChangeActionCheck end");
		return(ret);
	}
	
	/**
	 * Check if the object is impacted by an ongoing or in preparation change.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * Return 1 and display a notice to the user if it is not allowed to execute the deletion. Returns 0 otherwise.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int isObjectImpactedByAnyChange(Context context, String[] args) throws Exception {		
		_log.trace("isObjectImpactedByAnyChange start {}", args[0]);
		StringList slObjectSelects = new StringList();
		// The impact map is keyed by physical id, so the id given in args[0] is first converted
		// with a physicalid select.
		slObjectSelects.add("physicalid");
		BusinessObject objectToCheck = new BusinessObject(args[0]);
		String idToCheck = objectToCheck.select(context, slObjectSelects).getSelectData("physicalid");
		_log.trace("idToCheck : {}",idToCheck);
		ChangeActionServices dao = new ChangeActionServices();
		List<String> listId = new ArrayList<String>();
		listId.add(idToCheck);
		// One id is sent, and the result for that id is a map whose values are change states.
		Map impactedId = dao.getImpactsFromListObject(context, listId);
		Map<String, String> impacts = (Map<String, String>) impactedId.get(idToCheck);
		for(Map.Entry<String, String> entry : impacts.entrySet()){
			// Only "OnGoing" and "Prepare" block the deletion. Other values and null values are
			// ignored, and the first match ends the loop.
			if (entry.getValue() != null && (entry.getValue().equals("OnGoing") || entry.getValue().equals("Prepare"))) {
				String notice = ChangeActionServices.getFormattedNoticeFromObjectId(context, idToCheck, "emxEnterpriseChangeMgtStringResource", "UnifiedChangeMgt.Notice.ObjectImpactedByChangeDeleteNotGranted");
				MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });
				// Refusals are also logged at error level, unlike the other checks in this class.
				_log.error("Error in object deletion: {} ", notice);
				return(noTrigger);
			}
		}
		_log.trace("isObjectImpactedByAnyChange end");
		return(okTrigger);
	}
	
	/**
	 * Check if the change action can be deleted: it must be before In Work and have no realized object.<br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * Return 1 and display a notice to the user if it is not allowed to execute the deletion. Returns 0 otherwise.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int isCaDeletionAllowed(Context context, String[] args) throws Exception {		
		_log.trace("isCaDeletionAllowed start {}", args[0]);
		
		ChangeAction injectedChangeAction = ChangeActionServices.getChangeAction(context, args[0]);
		// The two refusals use different notices: one for a CA already past the preparation
		// states, one for a CA that still has realized items. The realized list is read only once
		// the state test has passed.
		if(!injectedChangeAction.isBeforeInWork(context)){
			String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource", context.getLocale(), "UnifiedChangeMgt.Notice.ChangeDeleteAfterApproval");
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });			
			return(noTrigger);
		}else {
			if(injectedChangeAction.getRealized(context).size()>0) {
				String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource", context.getLocale(), "UnifiedChangeMgt.Notice.ChangeDeleteRealized");
				MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });			
				return(noTrigger);
				
			}
		}
		_log.trace("isCaDeletionAllowed end");
		return(okTrigger);
	}
	
	/**
	 * Refuse the deletion of a realized object, unless the ECM_ChangeLogParsing environment variable is TRUE.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * Return 1 and display a notice to the user if it is not allowed to execute the deletion. Returns 0 otherwise.
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int isRealizedDeletionAllowed(Context context, String[] args) throws Exception {		
		_log.trace("isRealizedDeletionAllowed start {}", args[0]);
		
		// The variable is read from the server process environment and compared case-sensitively,
		// so only "TRUE" allows the deletion. In every other case the realized object cannot be
		// deleted.
		String logParsing = System.getenv("ECM_ChangeLogParsing");
		if(logParsing != null && logParsing.equals("TRUE")){
			return okTrigger;
		}
		
		String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource", context.getLocale(), "UnifiedChangeMgt.Notice.ChangeDeleteRealized");
		MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });	
		
		_log.trace("isRealizedDeletionAllowed end ");		
		return noTrigger;
	}
	
	/**
	 * On copy action, the interface Change Control is removed from the business object.<br/>
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int removeChangeControlOnCopy(Context context, String[] args) throws Exception {		
		_log.trace("removeChangeControlOnCopy start {}", args[0]);
		
		String busId = args[0]; 
		// A null or empty id does nothing and still passes.
		if (busId != null && !busId.isEmpty()) {
			String selectInterface = "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]";
			// The ChangeId attribute is selected only for tracing. It does not affect whether the
			// interface is removed.
			String selectChangeId = "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]";

			StringList busSelects = new StringList();
			busSelects.add(selectInterface);
			busSelects.add(selectChangeId);
			
			List result = BusinessObject.getSelectBusinessObjectData(context, new String[] {busId}, busSelects);
			
			if(result != null && result.size() != 0 && result.get(0) != null) {
				String isInterface = ((BusinessObjectWithSelect)result.get(0)).getSelectData(selectInterface);
				_log.trace("isInterface is {}", isInterface);
				
				String isAttribute = ((BusinessObjectWithSelect)result.get(0)).getSelectData(selectChangeId);
				_log.trace("isAttribute is {}", isAttribute);
				
				// The interface select returns "TRUE" or "FALSE". The remove command is issued
				// only when the copy actually carries the Change Control interface.
				if(isInterface != null && isInterface.equalsIgnoreCase("TRUE")){
					MqlUtil.mqlCommand(context ,"modify bus $1 remove interface $2", new String [] {busId, ChangeActionUtil.getInterface_ChangeControl(context)});
				}
			}
		}
		
		_log.trace("removeChangeControlOnCopy end ");
		
		return(okTrigger);				

	}
	
	/**
	 * Check if a person is allowed to be Owner of the ECM.<br/><br/>
	 * If not, a notice depending on the change owner baseline expression ("Leader" or not) is displayed.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 if the check is completed, 1 if not allowed.<br/><br/>
	 * @param context
	 * @param args args must contain the owner selected.
	 * @return int
	 * @throws Exception
	 */
	public int checkOwnerAndBaseline(Context context, String[] args) throws Exception {
		_log.trace("entering checkOwnerAndBaseline with input {}", args[0]);
		// args[0] is the proposed owner, not the ECM id.
		if(!ChangeActionUtil.isPersonAllowedToBeOwner(context, args[0])){
			String changeOwnerExpression = ChangeActionUtil.getChangeOwnerBaselineExpression(context);
			String notice = "";
			// Any baseline expression other than "Leader", compared case-insensitively, gets the
			// contributor-level notice.
			if(changeOwnerExpression.equalsIgnoreCase("Leader")){
				notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource", context.getLocale(), "UnifiedChangeMgt.Notice.OnlyLeaderCanOwnCA");
			}else{
				notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource", context.getLocale(), "UnifiedChangeMgt.Notice.OnlyAtLeastContributorCanOwnCA");
			}
			MqlUtil.mqlCommand(context,	"notice $1", new String[] { notice });			
			return(noTrigger);
		}
		
		
		
		_log.trace("exiting checkOwnerAndBaseline");
		return(okTrigger);
	}
	
	/**
	 * The former owner is added as follower of the ECM.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args args must contain the object id of the ECM and the former owner.
	 * @return int
	 * @throws Exception
	 */
	
	public int attachFormerOwnerAsFollower(Context context, String[] args) throws Exception {
		_log.trace("entering attachFormerOwnerAsFollower for change {} and former owner {}", args[0], args[1]);
		
		ChangeAction ca = ChangeActionServices.getChangeAction(context, args[0]);
		// An empty or null former owner is skipped, so there is nothing to add when no previous
		// owner is given.
		if(args[1] != null && !args[1].isEmpty()){
			ca.addPersonAsFollower(context, args[1], true);
		}
		
		_log.trace("exiting attachFormerOwnerAsFollower");
		return(okTrigger);
	}
	
	/**
	 * Add a referential between two change actions.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args first param is the object which refers to the second, the second is the relationship name, the third is referred.
	 * @return int
	 * @throws Exception
	 */
	public int addReferential(Context context, String[] args) throws Exception {
		_log.trace("addReferential JPO start");

		BusinessObject reference  = new BusinessObject(args[0]);
		BusinessObject referredTo = new BusinessObject(args[2]);
		// Argument order is reference id, relationship type name, referred id. Passing true puts
		// the reference on the from side of the relationship.
		reference.connect(context,new RelationshipType(args[1]), true, referredTo);
		_log.trace("addReferential JPO end");
		return okTrigger;
	}
	
	/**
	 * Remove a referential between two change actions.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args first param is the object which refers to the second, the second is the relationship name, the third is referred. 
	 * @return int
	 * @throws Exception
	 */
	
	public int removeReferential(Context context, String[] args) throws Exception {
		_log.trace("removeReferential JPO start");
		
		BusinessObject reference  = new BusinessObject(args[0]);
		BusinessObject referredTo = new BusinessObject(args[2]);
		// The direction flag must match the one used in addReferential, or the relationship
		// created there would not be found.
		reference.disconnect(context, new RelationshipType(args[1]), true, referredTo);
		_log.trace("removeReferential JPO end");
		return okTrigger;
	}	
	
	/**
	 * Set an Objet as Change Controlled.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args first param is the object to apply the rule on.
	 * @return int
	 * @throws Exception
	 */
	
	public int setObjectAsChangeControlled(Context context, String[] args) throws Exception {
		_log.trace("setObjectAsChangeControlled JPO start");
		
		new ChangeActionServices().setObjectAsChangeControlled(context, args[0], null);
		
		_log.trace("setObjectAsChangeControlled JPO end");
		return okTrigger;
	}
	
	/**
	 * Unset an Object as Change Controlled.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args first param is the object to apply the rule on. 
	 * @return int
	 * @throws Exception
	 */
	
	public int unsetObjectAsChangeControlled(Context context, String[] args) throws Exception {
		_log.trace("unsetObjectAsChangeControlled JPO start");
		
		new ChangeActionServices().unsetObjectAsChangeControlled(context, args[0]);
		
		_log.trace("unsetObjectAsChangeControlled JPO end");
		return okTrigger;
	}
	
	/**
	 * Update the Objet history adding a new line following a dependency establishment or removal.<br/><br/>
	 * 
	 * <li><u><b>Returns</b></u><br/>
	 * 0 always.<br/><br/>
	 * @param context
	 * @param args first param is the object to apply the rule on, second is the comment to set. 
	 * @return int
	 * @throws Exception
	 */
	
	public int touchObjectFollowingDependencyEstablishment(Context context, String[] args) throws Exception {
		_log.trace("touchObjectFollowingDependencyEstablishment JPO start {}", args[0]);
		
		// The history entry always records the action "dependency management" with args[1] as its
		// comment. Values are passed as $ parameters rather than being built into the command
		// text.
		MqlUtil.mqlCommand(context, "modify bus $1 add history $2 comment $3", new String[]{args[0], "dependency management", args[1]});
		
		_log.trace("touchObjectFollowingDependencyEstablishment JPO end");
		return okTrigger;
	}
	
}
