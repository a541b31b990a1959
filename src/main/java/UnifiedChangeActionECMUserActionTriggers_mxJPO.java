/*
 * Trigger entry points for Change Actions and change decomposition links, each taking a Context
 * and a string argument array. Most methods load a Change Action by the physical id in args[0]
 * through ChangeActionServices and run one operation on it. The two decomposition methods instead
 * resolve two business objects by id, read type and physical-id selects, and then create or delete
 * links through ChangeDependenciesFactory. Each method returns 0 when the event may go on, and 1
 * after posting a localized message through the MQL notice command or after logging a caught
 * failure. The only shared state is the static logger.
 */
import com.dassault_systemes.enovia.changeaction.impl.ChangeAction;
import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionChangeStatusFailedException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectAlreadyCCException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectDoesNotExistException;
import com.dassault_systemes.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.dassault_systemes.enovia.changedependencies.exceptions.ChangeDependenciesAutomationException;
import com.dassault_systemes.enovia.changedependencies.factory.ChangeDependenciesFactory;
import com.dassault_systemes.enovia.changedependencies.interfaces.IChangeDependencyLink;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * UnifiedChangeActionECMUserActionTriggers_mxJPO
 * Trigger actions performed on Change Actions and change decomposition links.
 *
 */
public class UnifiedChangeActionECMUserActionTriggers_mxJPO
{
	/**
	 * The logger is created for the ChangeAction class, so trace output from these triggers
	 * appears under that class's category and not under this one.
	 */
	protected final static XLogger _log = XLoggerFactory.getXLogger(ChangeAction.class);


	/**
	 * Sets the actual start date of the Change Action to the current time
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int setActualStartDate(Context context, String args[]) throws Exception
	{
		_log.trace("setActualStartDate start: {}", args[0]);
		// An unreadable or missing id makes this call throw, and the exception propagates to the
		// caller because nothing here catches it.
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		changeAction.setActualStartDateToCurrentTime(context);
		_log.trace("setActualStartDate end");
		return 0;
	}

	/**
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int promoteRealizedToApproved(Context context, String args[]) throws Exception
	{

		_log.trace("promoteRealizedToApproved start: {}", args[0]);
		// Loading happens outside the try, so a lookup failure propagates as an exception instead
		// of becoming a notice and a return of 1.
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		try
		{
			// New empty sets and maps are built for each call, so nothing is carried over between
			// trigger invocations.
			changeAction.automatizedActionAtPromote(context, new HashSet(), new HashSet(), new HashMap(), new HashMap());
		} catch (ChangeActionObjectDoesNotExistException obe)
		{
			_log.catching(obe);
			String strMsg = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.ObjectNotAccesible");
			// The localized text is passed as the $1 parameter, not spliced into the command
			// string, so its characters are not parsed as MQL.
			MqlUtil.mqlCommand(context, "notice $1", new String[]{strMsg});
			return 1;
		} catch (ChangeActionChangeStatusFailedException obe)
		{
			// A status-change failure is only logged, with no notice, before the trigger returns
			// 1.
			_log.catching(obe);
			return 1;
		}catch (Exception e)
		{
			_log.catching(e);
			String notice = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.UnableToAutomatizeCa");
			MqlUtil.mqlCommand(context, "notice $1", new String[]{notice});
			return 1;
		}
		_log.trace("promoteRealizedToApproved end");
		return 0;

	}

	/**
	 * Auto-promotes the Change Action if it is standalone
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int autopromoteForStandaloneCa(Context context, String args[]) throws Exception
	{
		_log.trace("autopromoteForStandaloneCa start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		// The standalone check is made inside autoPromoteIfCaStandalone; this method returns 0
		// whether or not a promotion happened.
		ChangeActionServices.autoPromoteIfCaStandalone(context, changeAction);
		_log.trace("autopromoteForStandaloneCa end");
		return 0;
	}

	/**
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int setActualCompletionDate(Context context, String args[]) throws Exception
	{

		_log.trace("setActualCompletionDate start: {}", args[0]);
		// The Change Action is loaded before the context push, so the lookup runs under the
		// caller's own context.
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		// A context is pushed with null user, password and vault arguments only around the date
		// write. The finally block pops it, so the caller's context comes back even when the write
		// throws.
		ContextUtil.pushContext(context, null, null, null);
		try
		{
			changeAction.setActualCompletionDateToCurrentTime(context);
		} finally
		{
			ContextUtil.popContext(context);
		}
		_log.trace("setActualCompletionDate end");
		return 0;

	}


	/**
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int ChangeActionOfficialize(Context context, String args[]) throws Exception {
		_log.trace("ChangeActionOfficialize start: {}", args[0]);
		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		changeAction.officialize(context);
		_log.trace("ChangeActionOfficialize end");

		return 0;
	}

    /**
     * Sends the approval mail for the Change Action
     *
     * @param context
     * @param args
     *            args[0] should be a Change Action physicalId (%OBJECTID%)
     *            args[1] should be a Resouce Bundle Key for Mail subject
	 *            args[2] should be a Resouce Bundle Key for Mail description
	 *            args[3] should be Resource Bundle string
     * @return
     * @throws Exception
     */
	public int notifyOnComplete(Context context, String args[]) throws Exception
	{
        _log.trace("notifyOnComplete start : {}", args[0]);
        ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
        // All four arguments are needed: args[3] names the bundle, while args[1] and args[2] are
        // keys looked up in it for the caller's locale. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        String subject = EnoviaResourceBundle.getProperty(context,args[3] , context.getLocale() , args[1]);
        _log.trace("subject : {}", subject);
        String description = EnoviaResourceBundle.getProperty(context,args[3] , context.getLocale() , args[2]);
        _log.trace("description : {}", description);
        // The bundle name goes on to sendMailAtApproval together with the already-resolved subject
        // and description.
        ChangeActionServices.sendMailAtApproval(context,changeAction,subject,description,args[3]);
		_log.trace("notifyOnComplete end");
		return 0;
	}

	/**
	 *
	 * Runs the automated actions at promote and, once complete, promotes dependent changes
	 * unless the ECM_COAutomation RPE is set to TRUE
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int ChangeActionAutomatizedActions(Context context, String args[]) throws Exception
	{
		_log.trace("ChangeActionAutomatizedActions start : {}", args[0]);

		ChangeAction changeAction = ChangeActionServices.getChangeAction(context, args[0]);
		try
		{
			_log.trace("Before In Work : {}", changeAction.isBeforeInWork(context));
			_log.trace("Before In Approval : {}", changeAction.isBeforeApproval(context));
			_log.trace("Before Complete : {}", changeAction.isBeforeComplete(context));
			// Promote-time automation runs only while the Change Action is past the before-in-work
			// phase but still before approval. A Change Action already at approval or later skips
			// this step.
			if (!changeAction.isBeforeInWork(context) && changeAction.isBeforeApproval(context))
			{
				changeAction.automatizedActionAtPromote(context, new HashSet(), new HashSet(), new HashMap(), new HashMap());
			}
			// This test does not depend on the first one. The dependency promotion below runs once
			// the Change Action is no longer before completion, and by then the automation above
			// has been skipped because the Change Action is past approval.
			if (!changeAction.isBeforeComplete(context))
			{
                String strCOAutomation = PropertyUtil.getGlobalRPEValue(context, "ECM_COAutomation");
                _log.trace("var : {}", strCOAutomation);
                // The null and empty checks come first, so an unset RPE falls through to
                // promotion. A value of "true" in any letter case returns 0 at once, and the end
                // trace is never written.
                if (strCOAutomation != null && !strCOAutomation.isEmpty() && strCOAutomation.equalsIgnoreCase("TRUE")) {
                    return 0;
                }
                // Dependent changes are checked, enriched and promoted starting from this Change
                // Action's physical id.
                ChangeDependenciesFactory.getChangeDependenciesServices().checkEnrichAndPromoteAllChangesAtCompletionFromOriginChange(context ,changeAction.getChangeActionPhysicalId());

            }

		} catch (ChangeActionObjectDoesNotExistException obe)
		{
			_log.catching(obe);
			String strMsg = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.ObjectNotAccesible");
			MqlUtil.mqlCommand(context, "notice $1", new String[]{strMsg});
			return 1;
		} catch (ChangeActionObjectAlreadyCCException ce)
		{
			_log.catching(ce);
			// The exception message is split on '#' and the second piece is read as an object id.
			// For example, "text#ID" yields "ID" and a detailed notice that names that object. A
			// message without '#' splits into one piece and gets the generic notice.
			String[] splittedMessage = ce.getMessage().split("#");
			if (splittedMessage.length > 1)
			{
				String objectId = splittedMessage[1];
				_log.trace("Object identifier is : {}", objectId);
				String strFinalMsg = ChangeActionServices.getFormattedNoticeFromObjectId(context, objectId, "emxEnterpriseChangeMgtStringResource",
						"EnterpriseChangeMgt.Notice.AutomationFailedObjectAlreadyCCDetailed");
				MqlUtil.mqlCommand(context, "notice $1", new String[]{strFinalMsg});
			} else {
				String strMsg = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "EnterpriseChangeMgt.Notice.AutomationFailedObjectAlreadyCC");
				MqlUtil.mqlCommand(context, "notice $1", new String[]{strMsg});
			}
			return 1;
		} catch (ChangeActionChangeStatusFailedException ce)
		{
			_log.catching(ce);
			return 1;
		} catch (ChangeDependenciesAutomationException cdae)
        {
        	_log.catching(cdae);
        	return 1;
        }
		catch (Exception e)
		{
			_log.catching(e);
			String notice = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.UnableToAutomatizeCa");
			MqlUtil.mqlCommand(context, "notice $1", new String[]{notice});
			return 1;
		}
		_log.trace("ChangeActionAutomatizedActions end");

		return 0;
	}

	/**
	 * Blocks the ownership transfer when the change is read-only, on hold or complete.
	 *
	 * @param context
	 * @param args
	 *            args[0] should be a Change Action physicalId
	 * @return
	 * @throws Exception
	 */
	public int checkTransferOwnershipAllowed(Context ctx, String[] args) throws Exception {

		_log.trace("entering checkTransferOwnershipAllowed for change {}" , args[0]);
		ChangeAction change = ChangeActionServices.getChangeAction(ctx, args[0]);
		// The checks run in a fixed order: read-only, then on hold, then complete. The first one
		// that matches posts its own notice and blocks with 1, so a change that is both read-only
		// and complete only reports read-only.
		if (change.isReadOnly(ctx))
		{
			MqlUtil.mqlCommand(ctx, "notice $1", new String[]{EnoviaResourceBundle.getProperty(ctx, "emxEnterpriseChangeMgtStringResource", ctx.getLocale(), "UnifiedChangeMgt.Notice.ChangeReadOnly")});
			return 1;
		}

		if (change.isOnHold(ctx))
		{
			MqlUtil.mqlCommand(ctx, "notice $1", new String[]{EnoviaResourceBundle.getProperty(ctx, "emxEnterpriseChangeMgtStringResource", ctx.getLocale(), "UnifiedChangeMgt.Notice.ChangeOnHold")});
			return 1;
		}

		if (change.isComplete(ctx))
		{
			MqlUtil.mqlCommand(ctx, "notice $1", new String[]{EnoviaResourceBundle.getProperty(ctx, "emxEnterpriseChangeMgtStringResource", ctx.getLocale(), "UnifiedChangeMgt.Notice.ChangeActionTransferComplete")});
			return 1;
		}
		_log.trace("exiting checkTransferOwnershipAllowed");
		return 0;
	}

    /**
     * Validates a decomposition from the object args[0] to the object args[1] by type kind. When
     * the source is a Change Action or Change Order and the target is a Change Action, Change
     * Order or Change Proxy, it creates the link between their physical ids. A Change Request
     * source paired with a Change Action or proxy target passes with no link created here. Every
     * other pairing is rejected with a notice and 1.
     */
    public int connectChangeDecomposition(Context context ,String[] args) throws Exception {
        _log.trace("connectChangeDecomposition start from object id : {}, to object id : {}",args[0] ,args[1]);
        StringList sl=new StringList();
        // Each type.kindof[...] select reads as the string "TRUE" or "FALSE", which is why the
        // tests below use equalsIgnoreCase("TRUE").
        StringBuilder Sb_ISCA=new StringBuilder("type.kindof[");
        StringBuilder Sb_ISCO=new StringBuilder("type.kindof[");
        StringBuilder Sb_ISCR=new StringBuilder("type.kindof[");
        StringBuilder Sb_Proxy=new StringBuilder("type.kindof[");
        StringBuilder Sb_physicalId=new StringBuilder("physicalid");
        Sb_ISCA.append(ChangeActionUtil.getType_CA(context)).append("]");
        Sb_ISCO.append(ChangeActionUtil.getType_CO(context)).append("]");
        Sb_ISCR.append(ChangeActionUtil.getType_CR(context)).append("]");
        // The proxy type name is written as a literal, while the Change Action, Change Order and
        // Change Request names come from ChangeActionUtil.
        Sb_Proxy.append("Change Proxy]");
        sl.add(Sb_ISCA.toString());
        sl.add(Sb_ISCO.toString());
        sl.add(Sb_ISCR.toString());
        sl.add(Sb_Proxy.toString());
        sl.add(Sb_physicalId.toString());

        // Both objects are selected with the same list, so every key built above can be read from
        // either result.
        BusinessObjectWithSelect fromObject=new BusinessObject(args[0]).select(context,sl);
        BusinessObjectWithSelect toObject=new BusinessObject(args[1]).select(context,sl);

        String strFromCA=fromObject.getSelectData(Sb_ISCA.toString());
        String strFromCO=fromObject.getSelectData(Sb_ISCO.toString());
        String strFromCR=fromObject.getSelectData(Sb_ISCR.toString());
        String strToCA=toObject.getSelectData(Sb_ISCA.toString());
        String strToCO=toObject.getSelectData(Sb_ISCO.toString());
        String strToProxy=toObject.getSelectData(Sb_Proxy.toString());

        // A Change Request source is accepted only for a Change Action or proxy target. A Change
        // Request going to a Change Order drops to the final else and is rejected, unless the
        // source also reads as kind of Change Action or Change Order.
        if(strFromCR.equalsIgnoreCase("TRUE") && (strToCA.equalsIgnoreCase("TRUE") || strToProxy.equalsIgnoreCase("TRUE")))
        {
            /*Any special handling for Change Request Artifacts can be handled here*/
        }

        else if(strFromCA.equalsIgnoreCase("TRUE") || strFromCO.equalsIgnoreCase("TRUE"))
        {
            // Once the source has passed as a Change Action or Change Order, the target must be a
            // Change Action, Change Order or proxy. A target of any other type, such as a Change
            // Request, gets the invalid-attachment notice and 1.
            if(!(strToCA.equalsIgnoreCase("TRUE") ||
                    strToCO.equalsIgnoreCase("TRUE") || strToProxy.equalsIgnoreCase("TRUE")))
            {
                String strError = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.ChgDecomposition.InvalidAttachment");
                MqlUtil.mqlCommand(context,"notice $1",new String[]{strError});
                return 1;
            }

            // Physical ids are read from the selects rather than taking args as they are, so the
            // link is always made between physical ids whatever id form the trigger passed.
            String strFromId= fromObject.getSelectData(Sb_physicalId.toString());
            String strToId = toObject.getSelectData(Sb_physicalId.toString());
			IChangeDependencyLink link=ChangeDependenciesFactory.getChangeDependenciesServices().createChangeDecompositionLink(context,strFromId,strToId);
			_log.trace("connectChangeDecomposition end with new chgDecomposition {}",link.getLinkId());
            return 0;
        }else {
            String strError = EnoviaResourceBundle.getProperty(context,"emxEnterpriseChangeMgtStringResource" , context.getLocale() , "UnifiedChangeMgt.Notice.ChgDecomposition.InvalidAttachment");
            MqlUtil.mqlCommand(context,"notice $1",new String[]{strError});
            return 1;
        }

        // Only the Change Request branch reaches this return, because the other two branches
        // return on their own.
        return 0;
    }

    /**
     * Resolves both arguments to physical ids, gets every link stored from the first to the
     * second, and deletes only those whose type is "chgdecomposition". Links of other types stay.
     * When no link exists the loop does nothing, and the method still returns 0.
     */
    public int disconnectChangeDecomposition(Context context ,String[] args) throws Exception {
        _log.trace("disconnectChangeDecomposition start from object id : {}, to object id : {}",args[0] ,args[1]);
        StringList sl=new StringList();
        StringBuilder Sb_physicalId=new StringBuilder("physicalid");
        sl.add(Sb_physicalId.toString());
        BusinessObjectWithSelect fromObject=new BusinessObject(args[0]).select(context,sl);
        BusinessObjectWithSelect toObject=new BusinessObject(args[1]).select(context,sl);

        String strFromId= fromObject.getSelectData(Sb_physicalId.toString());
        String strToId = toObject.getSelectData(Sb_physicalId.toString());
        // The result is cast through a raw List so it can be treated as a list of
        // IChangeDependencyLink.
        List<IChangeDependencyLink> links=(List<IChangeDependencyLink>) (List) ChangeDependenciesFactory.getChangeDependenciesServices().retrieveLinkFromFromAndToId(context,strFromId,strToId);
        for(IChangeDependencyLink link : links)
        {
			// The type check is case-sensitive, so the link type must equal exactly
			// "chgdecomposition" for the link to be deleted.
			if(link.getLinkType().equals("chgdecomposition")) {
				link.deleteLink(context);
			}
        }
        return 0;
    }
}
