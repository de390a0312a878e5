package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Data access for RolePermission rows. Every query runs in the session returned by
 * DBUtil.getCurrentSession().
 */
public class HibernateRolePermissionDAO extends HibernateDAO<RolePermission, Long> implements RolePermissionDAO
{
    protected final Log logger = LogFactory.getLog(getClass());
    

    public HibernateRolePermissionDAO()
    {
        super(RolePermission.class);
    }
    
    
    @Override
    public List<RolePermission> getRolePermissionByRoleName(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String roleName)
    {
        return getRolePermissionList(null, null, true, roleName);
    }
    
    
    @Override
    public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder)
    {
        return getRolePermissionList(firstResult, maxResult, isAscendingOrder, null);
    }
    

    /**
     * A null firstResult or maxResult means no offset or no limit, and a null roleName means every
     * role. Sorting by id keeps pages stable between calls.
     */
    @Override
    public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String roleName)
    {
        logger.debug("getRolePermissionList(...)");
        List<RolePermission> rolePermissionList = null;

        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        Criteria crit = session.createCriteria(RolePermission.class);

        if(firstResult != null) crit.setFirstResult(firstResult);
        if(maxResult != null) crit.setMaxResults(maxResult);

        if(roleName != null) crit.add(Restrictions.eq("roleName", roleName));
         
        if (isAscendingOrder)
        {
             rolePermissionList = (List<RolePermission>) crit.addOrder(Order.asc("id")).list();           
        }
        else
        {
            rolePermissionList = (List<RolePermission>) crit.addOrder(Order.desc("id")).list();
        }          
        
        return rolePermissionList;
    }
    
    @Override
    public List<RolePermission> getRolePermissionByCollectionId(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String collectionId)
    {
        logger.debug("getRolePermissionByCollectionId(...)");
        List<RolePermission> rolePermissionList = null;

        Session session = null;
        session = DBUtil.getCurrentSession( );
        
        // The collection ID is matched as a prefix of the role name.
        Criteria crit = session.createCriteria(RolePermission.class);

        if(firstResult != null) crit.setFirstResult(firstResult);
        if(maxResult != null) crit.setMaxResults(maxResult);

        // LIKE also treats any % or _ inside collectionId as a wildcard. A null collectionId
        // applies no filter and returns every row.
        if(collectionId != null) crit.add(Restrictions.like("roleName", collectionId + "%"));
         
        if (isAscendingOrder)
        {
             rolePermissionList = (List<RolePermission>) crit.addOrder(Order.asc("id")).list();           
        }
        else
        {
            rolePermissionList = (List<RolePermission>) crit.addOrder(Order.desc("id")).list();
        }          
        
        return rolePermissionList;
    }
    
    
    
    @Override
    public List<RolePermission> getCredentialPermissionList(Integer firstResult, Integer maxResult, String credentialName, boolean isAscendingOrder)
    {
        logger.debug("getCredentialPermissionList(...)");
        List<RolePermission> credentialPermissionList = null;

        Session session = null;
        session = DBUtil.getCurrentSession( );
            
        Criteria crit = session.createCriteria(RolePermission.class);

        if(firstResult != null) crit.setFirstResult(firstResult);
        if(maxResult != null) crit.setMaxResults(maxResult);

        // The credential name is matched exactly against the roleName property. A null name
        // applies no filter.
        if(credentialName != null) crit.add(Restrictions.eq("roleName", credentialName));
 
        // Duplicates are removed in memory after the rows come back. First and max results limit
        // the SQL rows, so a page can hold fewer than maxResult entities.
        crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        
        if (isAscendingOrder)
        {
            credentialPermissionList = (List<RolePermission>) crit.addOrder(Order.asc("id")).list();           
        }
        else
        {
            credentialPermissionList = (List<RolePermission>) crit.addOrder(Order.desc("id")).list();
        }          

        return credentialPermissionList;
    }
}
