/*
 * Lists every proxy record held for one original user and returns them as Proxy value objects.
 * execute reads the user's entity id from the orchestration parameter "pxyOriginalUserEntityId"
 * and loads the records through ProxyDAO. getProxyListVOFromDTO converts each record, in order,
 * with getProxyVOFromProxyDTO. That conversion copies the record's keys and dates, looks up the
 * proxy user's login, and adds a relationship and a status derived from the record. Any failure
 * while loading or converting is rethrown as one event-failed exception with code IAM-3051200.
 */
package oracle.iam.identity.usermgmt.impl.handlers.get;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.dao.ProxyDAO;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.ProxyUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class GetAllProxiesActionHandler extends ProxyActionHandler {

	@Override
	public ArrayList<Proxy> execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";

		ArrayList<Proxy> proxies = new ArrayList<Proxy>();

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();

		String userEntityId = (String) contextParams
				.get("pxyOriginalUserEntityId");
		try {
			ProxyDAO proxyDAO = ProxyDAO.getInstance();

			// The id is parsed inside the try, so a missing or non-numeric parameter also ends as
			// the IAM-3051200 failure rather than escaping as a NumberFormatException.
			List<ProxyDTO> proxiesDB = proxyDAO.getProxyList(Long
					.parseLong(userEntityId), true);
			proxies = getProxyListVOFromDTO(proxiesDB);

		} catch (Exception e) {
			// When the caught exception wraps a cause, the cause is reported instead, so the event
			// failure names the underlying error rather than the wrapper.
			throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
					METHOD_NAME, "IAM-3051200");
		}
		return proxies;
	}

	private ArrayList<Proxy> getProxyListVOFromDTO(List<ProxyDTO> proxiesDB)
			throws NoSuchUserException, UserLookupException {

		ArrayList<Proxy> proxyVOList = new ArrayList<Proxy>();
		// The output keeps the DAO's order with one entry per record; a null record becomes a null
		// entry, because the converter returns null for it.
		for (ProxyDTO proxyDTO : proxiesDB) {
			Proxy proxyVO = getProxyVOFromProxyDTO(proxyDTO);
			proxyVOList.add(proxyVO);

		}
		return proxyVOList;
	}

	private Proxy getProxyVOFromProxyDTO(ProxyDTO proxyDTO)
			throws NoSuchUserException, UserLookupException {
		if (proxyDTO == null)
			return null;
		String proxyUserLogin = "";
		String proxyUserEntityId = "";
		// The proxy user's id is both the value object's identity and its "pxd_proxy_key"; each id
		// is turned into a string with toString, so a record without one fails here.
		proxyUserEntityId = proxyDTO.getProxyUserEntityId().toString();
		Proxy proxyVO = new Proxy(proxyUserEntityId);
		proxyVO.setAttribute("pxd_key", proxyDTO.getId().toString());
		proxyVO
				.setAttribute(
						"pxd_orig_usr_key", proxyDTO.getOriginalUserEntityId()
								.toString());
		proxyVO.setAttribute(
				"pxd_proxy_key", proxyDTO.getProxyUserEntityId().toString());
		proxyVO.setAttribute(
				"pxd_start_date",
				proxyDTO.getStartDate());
		proxyVO.setAttribute(
				"pxd_end_date",
				proxyDTO.getEndDate());
		proxyVO.setAttribute(
				"pxd_create",
				proxyDTO.getCreationDate());

		proxyVO.setAttribute(
				"pxd_update",
				proxyDTO.getLastUpdatedDate());
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("User Login");
		// Only "User Login" is requested for the proxy user, and a lookup failure propagates and
		// fails the whole listing.
		Entity user = UserMgrUtil.findEntity(proxyUserEntityId,retAttrs);
		proxyUserLogin = (String) user.getAttribute("User Login");
		proxyVO
				.setAttribute("usr_login", proxyUserLogin);

		// The relationship is computed from the original and proxy user ids.
		ProxyUtils.RelationShip relationShip = ProxyUtils.getRelationship(
				proxyDTO.getOriginalUserEntityId().toString(),
				proxyUserEntityId, false);
		proxyVO
				.setAttribute(
						"pxd_relationship", relationShip);

		// The status comes only from the record's start and end dates, so it reflects the time of
		// the call.
		ProxyUtils.ProxyStatus proxyStatus = ProxyUtils.getProxyStatus(
				proxyDTO.getStartDate(), proxyDTO.getEndDate());
		proxyVO
				.setAttribute(
						"pxd_status", proxyStatus);
		return proxyVO;

	}
}
