package com.zalnoren.mbs.impl.services.ua;

import java.util.TreeSet;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

/**
 * The UA service (<code>service.pid=UA</code>): the users and groups of a UserAdmin by name, called
 * by the web console page "ua" through JSON-RPC.
 */
public class UAService {

	public static final String PID = "UA";

	private final UserAdmin userAdmin;

	UAService(UserAdmin userAdmin) {
		this.userAdmin = userAdmin;
	}

	public String[] listUsers() throws InvalidSyntaxException {
		return names(Role.USER);
	}

	public String[] listGroups() throws InvalidSyntaxException {
		return names(Role.GROUP);
	}

	public boolean createUser(String name) {
		return userAdmin.createRole(name, Role.USER) != null;
	}

	public boolean createGroup(String name) {
		return userAdmin.createRole(name, Role.GROUP) != null;
	}

	public boolean removeRole(String name) {
		return userAdmin.removeRole(name);
	}

	/**
	 * @return the sorted names of the roles of that type
	 */
	private String[] names(int type) throws InvalidSyntaxException {
		Role[] roles = userAdmin.getRoles(null);
		TreeSet names = new TreeSet();
		for (int i = 0; roles != null && i < roles.length; i++) {
			if (roles[i].getType() == type) {
				names.add(roles[i].getName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
