package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.util.db.DBUtil;
import com.selmevia.security.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class HibernateUserDAO extends HibernateDAO<User, Long> implements UserDAO
{
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Upper bound on the number of ids bound into one "in" restriction.
     */
    protected static final int MAX_NUM_PARAMETER = 2000;
    protected static final String SYSTEM_USERNAME = "SYSTEM";
    
    
    public HibernateUserDAO()
    {
        super(User.class);
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public List<User> getUserList(Integer firstResult, Integer maxResult, Integer[] userIds, boolean isAscendingOrder)
    {
        logger.debug("getUserList(...)");
        List<User> userList = new ArrayList<User>();

        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        /****
         * The ids are passed to an "in" restriction in groups of at most MAX_NUM_PARAMETER,
         * so the code iterates over those groups.
         */
        int numUsers = 0;
        
        if (userIds != null)
        {
            numUsers = userIds.length;
        }
       
        // For example, 4500 ids give iterations 2 and three queries over the index ranges 0-2000,
        // 2000-4000 and 4000-4500. With null ids, numUsers is 0 and one query without an id filter
        // runs.
        int iterations = numUsers / MAX_NUM_PARAMETER;
        int beginIndex = 0;
        int endIndex = (iterations == 0) ? numUsers : MAX_NUM_PARAMETER;
        int count = 0;
        
        while (count <= iterations)
        {       
            Criteria crit = session.createCriteria(User.class);

            // Offset and limit apply to each group's query separately, and sorting holds only
            // within a group. The result is each group's list appended in turn.
            if(firstResult != null) crit.setFirstResult(firstResult);
            if(maxResult != null) crit.setMaxResults(maxResult);

            //Code to get the ids of users specifically
            if(userIds != null)
            {
                Integer[] ids_ = (Integer[])ArrayUtils.subarray(userIds, beginIndex, endIndex);

                crit.add(org.hibernate.criterion.Restrictions.in("id", ids_));
            }
            
            //Don't list the username 'SYSTEM'
            crit.add(org.hibernate.criterion.Restrictions.ne("username", SYSTEM_USERNAME));
            
            if (isAscendingOrder)
            {
                userList.addAll((List<User>) crit.addOrder(Order.asc("id")).list());
            }
            else
            {
                userList.addAll((List<User>) crit.addOrder(Order.desc("id")).list());
            }
            
            count = count + 1;
            beginIndex = endIndex;
            endIndex = (count < iterations) ? MAX_NUM_PARAMETER * (count + 1) : numUsers;
        }
        
        return userList;
    }
    
    @Override
    public ScrollableResults getScrollableUserList(Integer firstResult, Integer maxResult, Integer[] userIds, boolean isAscendingOrder)
    {
        logger.debug("getScrollableUserList(...)");
        ScrollableResults userList = null;

        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        Criteria crit = session.createCriteria(User.class);

        if(firstResult != null) crit.setFirstResult(firstResult);
        if(maxResult != null) crit.setMaxResults(maxResult);

        //Code to get the ids of users specifically
        if(userIds != null)
        {
            // Only the first MAX_NUM_PARAMETER ids are used here and the rest are dropped, unlike
            // getUserList, which queries every id in groups.
            if (userIds.length > MAX_NUM_PARAMETER)
            {
                userIds = (Integer[])ArrayUtils.subarray(userIds, 0, MAX_NUM_PARAMETER);
            }

            crit.add(org.hibernate.criterion.Restrictions.in("id", userIds));
        }
       
        //Don't list the username 'SYSTEM'
        crit.add(org.hibernate.criterion.Restrictions.ne("username", SYSTEM_USERNAME));
        
        if (isAscendingOrder)
        {
            // The forward-only cursor reads rows as it goes and bypasses the second-level cache.
            // It has to be consumed while the session is still open, for example by
            // batchUpdateUsers.
            userList = crit.addOrder(Order.asc("id")).setCacheMode(CacheMode.IGNORE).scroll(ScrollMode.FORWARD_ONLY);
          
        }
        else
        {
            userList = crit.addOrder(Order.desc("id")).setCacheMode(CacheMode.IGNORE).scroll(ScrollMode.FORWARD_ONLY);
        }
                    
        return userList;
    }

    
    @Override
    @SuppressWarnings("unchecked")
    public User getUser(Integer userId)
    {
        logger.debug("getUser(...)");
        List<User> userList = null;
        
        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        Criteria crit = session.createCriteria(User.class);

        // A null id runs no query and returns null. If several rows match, the one with the lowest
        // id is returned.
        if (userId != null)
        {
            crit.add(org.hibernate.criterion.Restrictions.eq("id", userId));
            
            userList = (List<User>) crit.addOrder(Order.asc("id")).list();
        } 
        
        if ((userList == null) || (userList.size() == 0))
        {
            return null;
        }
        else
        {
            return userList.get(0);
        }
    }

    
    @Override
    @SuppressWarnings("unchecked")
    public User getUser(String username)
    {
        logger.debug("getUser(...)");
        List<User> userList = null;

        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        Criteria crit = session.createCriteria(User.class);

        // A null username returns null without querying. If several users share the name, the one
        // with the lowest id is returned.
        if (username != null)
        {
            crit.add(org.hibernate.criterion.Restrictions.eq("username", username));
            
            userList =  (List<User>) crit.addOrder(Order.asc("id")).list();
        }
           
        if ((userList == null) || (userList.size() == 0))
        {
            return null;
        }
        else
        {
            return userList.get(0);
        }
    }
    
    
    @Override
    public void batchUpdateUsers(ScrollableResults users, User updatedUserProps)
    {
        logger.debug("batchUpdateUsers(...)");
        Subject subject = SecurityUtils.getSubject();
        
        Session session = null;
        session = DBUtil.getCurrentSession( );
        
        int count = 0;
        
        while ( users.next() )
        {
            User user = (User) users.get(0);
            
            // Only the non-null properties of updatedUserProps are copied, so null means "leave
            // unchanged". The entity belongs to the session, so these setters are written on
            // flush.
            if (updatedUserProps.getCredentialsId() != null)
            {
                user.setCredentialsId(updatedUserProps.getCredentialsId());
            }
            
            if (updatedUserProps.getDefaultPageSize() != null)
            {
                user.setDefaultPageSize(updatedUserProps.getDefaultPageSize());
            }
            
            if (updatedUserProps.getDefaultThumbnailSize() != null)
            {
                user.setDefaultThumbnailSize(updatedUserProps.getDefaultThumbnailSize());
            }
            
            if (updatedUserProps.getDefaultGroupId() != null)
            {
                user.setDefaultGroupId(updatedUserProps.getDefaultGroupId());
            }
            
            if (updatedUserProps.getDefaultPresentationId() != null)
            {
                user.setDefaultPresentationId(updatedUserProps.getDefaultPresentationId());
            }
            
            if (updatedUserProps.getMinimalClientSide() != null)
            {
                user.setMinimalClientSide(updatedUserProps.getMinimalClientSide());
            }
            
            if (updatedUserProps.getEnabled() != null)
            {
                user.setEnabled(updatedUserProps.getEnabled());
            }
            
            //Only super admins are allowed to change the super status of a user.
            if (subject.hasRole(PermissionManager.getRoleSuperAdmin()) == true)
            {
                // For a super admin caller the flag is always written: null counts as false and
                // clears it on every scrolled user. For other callers it stays untouched.
                if ((updatedUserProps.getSuperAdmin() == null) || (updatedUserProps.getSuperAdmin() == false))
                {
                    user.setSuperAdmin(false);
                }
                else
                {
                    user.setSuperAdmin(true);
                }
            }
            
            count = count + 1;
            
            // Flushing and clearing every 20 users keeps the session from holding every scrolled
            // entity. Changes made after the last multiple of 20 are written at the next flush or
            // commit.
            if ( count % 20 == 0 )
            {
                session.flush();
                session.clear(); 
            }
        }
    }
    
    
    @Override
    public void batchDeleteUsers(Integer[] ids)
    {
        
        Session session = null;
        session = DBUtil.getCurrentSession( );
         
        // ids must be non-null. Each element is an Integer, so the joined list holds only digits,
        // minus signs and commas.
        String strIds = "";
        
        for (int i = 0; i < ids.length; i++)
        {
            if (strIds.length() > 0)
            {
                strIds = strIds + ",";
            }
            
            strIds = strIds + ids[i];
        }
        
        // This is an HQL bulk delete. It runs directly in the database, skips cascades and leaves
        // User objects already loaded in the session unchanged.
        String sql = "DELETE FROM User WHERE ID IN (" + strIds + ")";
        
        Query q = session.createQuery(sql);
        q.executeUpdate();
    }
}
