package local.tomas.mobile.sync.synchronizer.store.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import local.tomas.mobile.sync.synchronizer.store.SynchronizerStore;
import local.tomas.mobile.sync.synchronizer.store.SynchronizerStoreException;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncPartnership;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncRecord;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.jdbc.object.SqlUpdate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * This is a JDBC/SQL implementation of a SynchronizerStore.
 * You can subclass this sa needed to for SQL that does not
 * work for your RDBMS.
 * 
 */

public class JdbcSynchronizerStore
	implements SynchronizerStore
{
	private String tablePrefix = null;
	private JdbcTemplate template = null;
	
	public DataSource getDataSource()
	{
		return (template != null ? template.getDataSource() : null);
	}
	
	public void setDataSource(DataSource dataSource)
	{
		this.template = new JdbcTemplate(dataSource);
	}
	
	/**
	 * Return the name prefix, whod't ya' say.
	 * 
	 * @return the name prefix.
	 */
	public String getTablePrefix()
	{
		return( tablePrefix );
	}
	
	/**
	 * Tell the store what name prefix to used when creating and
	 * using datavbase name. Must be called before init().
	 * 
	 * @param prefix the name prefix.
	 */
	public void setTablePrefix( String prefix )
	{
		tablePrefix = prefix;
	}
	
	/**
	 * Inititalize the nuke. This checks for the existence of the tables
	 * and creates them. You better do this before you go anywhere near
	 * the thing.
	 */
	public void init()
		throws SynchronizerStoreException
	{
        try {
            // The count is only a probe for whether the partnership table exists. Any data access
            // failure here, not only a missing table, leads to install(). Nothing checks the
            // record table on its own.
            template.queryForInt("SELECT count(*) FROM " + getPartnershipTableName());
        } catch (DataAccessException e) {
            install();
		}
	}
	
	/**
	 * Cleanup before going away.
	 */
	public void close()
	{
	}
	
	/**
	 * Oh, my. It doesn't look like I've created the tables yet, 
	 * so let's do that.
	 */
	private void install()
		throws SynchronizerStoreException
	{
		// Steps run in a fixed order: each table comes before its indexes, and getPostCreate()
		// runs last so its SQL can rely on both tables. A failure part way through is rethrown and
		// leaves whatever was already created in place.
		try
		{
			// Create the new tabl
			template.execute( getCreatePartnershipTable() );
            
			for( String index : getCreatePartnershipIndexes() )
			{
				template.execute( index );
			}
            
			// Create the new table
			template.execute( getCreateRecordTable() );
            
			// Create the indexes
			for( String index : getCreateRecordIndexes() )
			{
				template.execute( index );
			}
            
			// Do any extra's if needed
			for( String sql : getPostCreate() )
			{
				template.execute(sql);
			}
		}
		catch( DataAccessException e )
		{
			throw new SynchronizerStoreException( e );
		}
	}

    /**
     * Acts on the connection that the data source's current transaction uses, if any, and hands
     * it back afterwards.
     */
    @Override
    public void commit() throws SynchronizerStoreException {
        Connection con = null;
        try {
            con = DataSourceUtils.doGetConnection(template.getDataSource());
            con.commit();
        } catch (SQLException e) {
            throw new SynchronizerStoreException(e);
        } finally {
            DataSourceUtils.releaseConnection(con, template.getDataSource());
        }
    }

    @Override
    public void rollback() {
        Connection con = null;
        try {
            con = DataSourceUtils.doGetConnection(template.getDataSource());
            con.rollback();
        } catch (SQLException e) {
        } finally {
            DataSourceUtils.releaseConnection(con, template.getDataSource());
        }
    }

    /**
	 * Return the name of the Partnership table.
	 * 
	 * @return the name of the Partnership table.
	 */
	protected String getPartnershipTableName()
	{
		// The prefix is joined with no separator, so prefix "app_" gives app_sync_partnerships.
		// Index names are built from this name as well.
		return( tablePrefix + "sync_partnerships" );
	}
	
	/**
	 * Return the name of the Record table.
	 * 
	 * @return the name of the Record table.
	 */
	protected String getRecordTableName()
	{
		return( tablePrefix + "sync_records" );
	}
	
	/**
	 * Return the SQL required to create the Partnership table.
	 * 
	 * @return the SQL required to create the Partnership table.
	 */
	protected String getCreatePartnershipTable()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append( "CREATE TABLE " ).append( getPartnershipTableName() ).append( " (\n" );
		// AUTO_INCREMENT is not accepted by every RDBMS. Subclasses override these builders where
		// the syntax differs.
		sb.append( "  partnership_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,\n" );
		sb.append( "  partnership_name VARCHAR(50) NOT NULL,\n" );
		sb.append( "  partnership_type VARCHAR(15) NOT NULL,\n" );
		sb.append( "  sync_timestamp TIMESTAMP NULL,\n" );
		sb.append( "  desktop_database_id VARCHAR(350) NULL,\n" );
		sb.append( "  mobile_database_id VARCHAR(350) NULL,\n" );
		sb.append( "  desktop_serial_no VARCHAR(80) NULL,\n" );
		sb.append( "  mobile_serial_no VARCHAR(80) NULL,\n" );
		sb.append( "  desktop_change_counter BIGINT NULL,\n" );
		sb.append( "  mobile_change_counter BIGINT NULL\n" );
		sb.append( ")" );
		
		return( sb.toString() );
	}
	
	/**
	 * Return an array of Strings containing the SQL required to create
	 * the indexes for the partnership table.
	 * 
	 * @return an array of Strings containing the SQL required to create
	 * the indexes for the partnership table. 
	 */
	protected String[] getCreatePartnershipIndexes()
	{
		String tblName = getPartnershipTableName();
		return(
			new String[] {
				"CREATE UNIQUE INDEX " + tblName + "_index ON " + tblName + "(partnership_name,partnership_type)",
			}
		);
	}
	
	/**
	 * Return the SQL required to create the Record table.
	 * 
	 * @return the SQL required to create the Record table.
	 */
	protected String getCreateRecordTable()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append( "CREATE TABLE " ).append( getRecordTableName() ).append( " (\n" );
		sb.append( "  record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,\n" );
		sb.append( "  partnership_id INT NOT NULL,\n" );
		sb.append( "  desktop_uid VARCHAR(50) NOT NULL,\n" );
		sb.append( "  mobile_uid VARCHAR(50) NOT NULL,\n" );
		sb.append( "  desktop_change_counter BIGINT NULL,\n" );
		sb.append( "  mobile_change_counter BIGINT NULL,\n" );
		sb.append( "  sync_timestamp TIMESTAMP NULL,\n" );
		sb.append( "  desktop_timestamp TIMESTAMP NULL,\n" );
		sb.append( "  mobile_timestamp TIMESTAMP NULL\n" );
		sb.append( ")" );
		
		return( sb.toString() );
	}
	
	/**
	 * Return an array of Strings containing the SQL required to create
	 * the indexes for the record table.
	 * 
	 * @return an array of Strings containing the SQL required to create
	 * the indexes for the record table. 
	 */
	protected String[] getCreateRecordIndexes()
	{
		String tblName = getRecordTableName();
		return(
			new String[] {
				"CREATE UNIQUE INDEX " + tblName + "_dt_idx ON " + tblName + "(partnership_id,desktop_uid)",
				"CREATE UNIQUE INDEX " + tblName + "_mo_idx ON " + tblName + "(partnership_id,mobile_uid)",
			}
		);
	}
	
	/**
	 * Do any extra processsing that may be required. This should be overrridden
	 * when the derrived class need to do extra thing for the initialization of
	 * an empty/new database.
	 * 
	 * @return any extra SQL commands required.
	 */
	protected String[] getPostCreate()
	{
		// The default is an empty array, so install() runs no extra statements.
		return( new String[0] );
	}
	
	/**
	 * Maps rows of the partnership table. The parameter SQL types must match the order of the ?
	 * markers in the SQL.
	 */
	private static class PartnershipQuery
		extends MappingSqlQuery
	{
		public PartnershipQuery( DataSource ds, String sql, int[] args )
		{
			super( ds, sql );
			for( int i : args ) declareParameter(new SqlParameter(i) );
			compile();
		}
		
		@Override
		protected Object mapRow( final ResultSet rs, int num )
			throws SQLException
		{
			SyncPartnership p = new SyncPartnership();
			
			p.setId( rs.getString( "partnership_id" ) );
			p.setName( rs.getString( "partnership_name" ) );
			p.setType( rs.getString( "partnership_type" ) );
			p.setDesktopDatabaseId( rs.getString( "desktop_database_id" ) );
			p.setMobileDatabaseId( rs.getString( "mobile_database_id" ) );
			p.setDesktopSerialNo( rs.getString( "desktop_serial_no" ) );
			p.setMobileSerialNo( rs.getString( "mobile_serial_no" ) );
			// getObject keeps a NULL column as null rather than 0. The cast assumes the driver
			// returns a Long for BIGINT.
			p.setDesktopChangeCounter( (Long) rs.getObject( "desktop_change_counter" ) );
			p.setMobileChangeCounter( (Long) rs.getObject( "mobile_change_counter" ) );
			p.setSyncTimestamp( rs.getTimestamp( "sync_timestamp" ) );
			
			return( p );
		}
		
		@SuppressWarnings("unchecked" )
		public SyncPartnership findPartnership( int id )
		{
			// Spring's findObject returns null when no row matches and throws when more than one
			// row matches.
			return( (SyncPartnership) findObject( id ) );
		}
		
		@SuppressWarnings("unchecked" )
		public SyncPartnership findPartnership( String name, String type )
		{
			return( (SyncPartnership) findObject( new String[] { name, type } ) );
		}
		
		public List<SyncPartnership> findPartnerships()
		{
			return( execute() );
		}
	}
	
	/**
	 * Each query is built and compiled on first use. The table name and data source are fixed at
	 * that moment, so later calls to setTablePrefix or setDataSource do not reach queries that
	 * already exist.
	 */
	private PartnershipQuery partnershipByIdQuery = null;
	
	/**
	 * Return the SyncPartnership with the given ID.
	 * 
	 * @param id the partnership ID to search for.
	 * 
	 * @return the SyncPartnership with the given ID
	 *         or null if no match is found.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public SyncPartnership getPartnershipById( String id )
        throws SynchronizerStoreException
	{
		if( partnershipByIdQuery == null )
		{
			partnershipByIdQuery =
				new PartnershipQuery(
						template.getDataSource(),
					new StringBuilder()
						.append( "SELECT * FROM " ).append( getPartnershipTableName() ).append( "\n" )
						.append( "WHERE partnership_id = ?" )
						.toString(),
					new int[] { Types.INTEGER }
				);
		}
		
		// A null or non-numeric id throws NumberFormatException before any SQL runs.
		return( partnershipByIdQuery.findPartnership( Integer.parseInt( id ) ) );
	}
	
	private PartnershipQuery partnerByNameQuery = null;
	
	/**
	 * Return the SyncPartnership with the given name or null if it 
	 * doesn't exist.
	 * 
	 * @param name the partnership name to search for.
	 * 
	 * @return the SyncPartnership with the given name
	 *         or null if no match is found.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public SyncPartnership getPartnershipByName( String name, String type )
        throws SynchronizerStoreException
	{
		if( partnerByNameQuery == null )
		{
			partnerByNameQuery =
				new PartnershipQuery(
					template.getDataSource(),
					new StringBuilder()
						.append( "SELECT * FROM " ).append( getPartnershipTableName() ).append( "\n" )
						.append( "WHERE partnership_name = ?\n" )
						.append( "AND partnership_type = ?" )
						.toString(),
					new int[] { Types.VARCHAR, Types.VARCHAR }
				);
		}
		
		return( partnerByNameQuery.findPartnership( name, type ) );
	}

	private SqlUpdate insertPartner = null;
	private SqlUpdate updatePartner = null;
	
	/**
	 * Save the entry to storage. If the ID is null a new one will be
	 * generated, otherwise the ID previously assigned is used.
	 * 
	 * @param p the Partnership entry.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public void savePartnership( SyncPartnership p )
        throws SynchronizerStoreException
	{
		// A null id means the partnership has never been stored, so it is inserted. Otherwise the
		// row with that id is updated.
		if( p.getId() == null )
		{
			if( insertPartner == null )
			{
				insertPartner =
					new SqlUpdate( template.getDataSource(), 
						new StringBuilder()
							.append( "INSERT INTO " ).append( getPartnershipTableName() )
							.append( "(partnership_name,partnership_type,sync_timestamp,desktop_database_id," )
							.append( "mobile_database_id,desktop_serial_no,mobile_serial_no,desktop_change_counter," )
							.append( "mobile_change_counter)\n" )
							.append( "VALUES (?,?,?,?,?,?,?,?,?)" )
							.toString(),
						new int[] {
							Types.VARCHAR,
							Types.VARCHAR,
							Types.TIMESTAMP,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.BIGINT,
							Types.BIGINT }
					);
				insertPartner.setReturnGeneratedKeys(true);
				insertPartner.compile();
			}
			KeyHolder keyHolder = new GeneratedKeyHolder();
			insertPartner.update(
					new Object[] {
						p.getName(),
						p.getType(),
						p.getSyncTimestamp(),
						p.getDesktopDatabaseId(),
						p.getMobileDatabaseId(),
						p.getDesktopSerialNo(),
						p.getMobileSerialNo(),
						p.getDesktopChangeCounter(),
						p.getMobileChangeCounter()
					},
					keyHolder
				);
			// The generated partnership_id is written back as a string. Later saves of the same
			// object then take the update branch.
			p.setId( keyHolder.getKey().toString() );
		}
		else
		{
			if( updatePartner == null )
			{
				updatePartner =
					new SqlUpdate( template.getDataSource(), 
						new StringBuilder()
							.append( "UPDATE " ).append( getPartnershipTableName() ).append( "\n" )
							.append( "SET partnership_name = ?,\n" )
							.append( "    partnership_type = ?,\n" )
							.append( "    sync_timestamp = ?,\n" )
							.append( "    desktop_database_id = ?,\n" )
							.append( "    mobile_database_id = ?,\n" )
							.append( "    desktop_serial_no = ?,\n" )
							.append( "    mobile_serial_no = ?,\n" )
							.append( "    desktop_change_counter = ?,\n" )
							.append( "    mobile_change_counter = ?\n" )
							.append( "WHERE partnership_id = ?" )
							.toString(),
						new int[] {
							Types.VARCHAR,
							Types.VARCHAR,
							Types.TIMESTAMP,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.BIGINT,
							Types.BIGINT,
							Types.INTEGER }
					);
				updatePartner.compile();
			}

			// The id is the last value because it binds the WHERE clause. An id that matches no
			// row updates nothing and raises no error.
			updatePartner.update(
					new Object[] {
						p.getName(),
						p.getType(),
						p.getSyncTimestamp(),
						p.getDesktopDatabaseId(),
						p.getMobileDatabaseId(),
						p.getDesktopSerialNo(),
						p.getMobileSerialNo(),
						p.getDesktopChangeCounter(),
						p.getMobileChangeCounter(),
						new Integer( p.getId() )
					}
				);
		}
	}
	
	private PartnershipQuery allPartnerQuery = null;
	
	/**
	 * Return a Collection of all partnerships in storage. If no partnerships are
	 * defined an empty Collection is returned.
	 * 
	 * @return a Collection of all partnerships in storage.
	 */
	@Override
	public Collection<SyncPartnership> getAllPartnerships()
        throws SynchronizerStoreException
	{
		if( allPartnerQuery == null )
			allPartnerQuery = new PartnershipQuery( template.getDataSource(), "SELECT * FROM " + getPartnershipTableName(), new int[0] );
		
		return( allPartnerQuery.findPartnerships() );
	}

	private SqlUpdate deletePartnership = null;
	private SqlUpdate deletePartnershipObjects = null;
	
	/**
	 * Delete a partnership with the given ID and all its
	 * associated record.
	 * 
	 * @param id the ID of the partnership to delete.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public void deletePartnership( String id )
        throws SynchronizerStoreException
	{
		// One null check covers both statements, because they are always created together.
		if( deletePartnership == null )
		{
			deletePartnership =
				new SqlUpdate( template.getDataSource(), 
					new StringBuilder()
						.append( "DELETE FROM " ).append( getPartnershipTableName() ).append( "\n" )
						.append( "WHERE partnership_id = ?" )
						.toString(),
					new int[] { Types.INTEGER }
				);
			deletePartnership.compile();
			
			deletePartnershipObjects =
				new SqlUpdate( template.getDataSource(), 
					new StringBuilder()
						.append( "DELETE FROM " ).append( getRecordTableName() ).append( "\n" )
						.append( "WHERE partnership_id = ?" )
						.toString(),
					new int[] { Types.INTEGER }
				);
			deletePartnershipObjects.compile();
		}

		int intId = Integer.parseInt( id );
		// Records are removed before the partnership row. No foreign key is declared, so this
		// order is the only step that removes a partnership's records. An unknown id deletes
		// nothing in either table.
		deletePartnershipObjects.update( intId );
		deletePartnership.update( intId );
	}

	/**
	 * Maps rows of the record table.
	 */
	private static class RecordQuery
		extends MappingSqlQuery
	{
		public RecordQuery( DataSource ds, String sql, int[] param )
		{
			super( ds, sql );
			for( int i : param ) declareParameter( new SqlParameter( i ) );
			compile();
		}
		
		@Override
		protected Object mapRow( final ResultSet rs, int num )
			throws SQLException
		{
			SyncRecord r = new SyncRecord();
			
			r.setId( rs.getString( "record_id" ) );
			r.setPartnershipId( rs.getString( "partnership_id" ) );
			r.setDesktopUID( rs.getString( "desktop_uid" ) );
			r.setMobileUID( rs.getString( "mobile_uid" ) );
			// getLong turns a NULL counter into 0, unlike the partnership mapping, which keeps
			// null.
			r.setDesktopChangeCounter( rs.getLong( "desktop_change_counter" ) );
			r.setMobileChangeCounter( rs.getLong( "mobile_change_counter" ) );
			r.setSyncTimestamp( rs.getTimestamp( "sync_timestamp" ) );
			r.setDesktopTimestamp( rs.getTimestamp( "desktop_timestamp" ) );
			r.setMobileTimestamp( rs.getTimestamp( "mobile_timestamp" ) );
			
			return( r );
		}
		
		@SuppressWarnings("unchecked" )
		public SyncRecord findRecord( int id )
		{
			return( (SyncRecord) findObject( id ) );
		}
		
		@SuppressWarnings("unchecked" )
		public SyncRecord findRecord( int id, String uid )
		{
			// The order of the values is partnership id, then UID, matching the WHERE clause of
			// the UID queries.
			return( (SyncRecord) findObject( new Object[] { new Integer( id ), uid } ) );
		}
		
		public List<SyncRecord> findRecords( int id )
		{
			return( execute( id ) );
		}
	}

	protected void setRecord( SyncRecord r, PreparedStatement ps )
		throws SQLException
	{
		int i = 0;
		
		i++; ps.setString( i, r.getPartnershipId() );
		i++; ps.setString( i, r.getDesktopUID() );
		i++; ps.setString( i, r.getMobileUID() );

		long change = r.getMobileChangeCounter();
		if( change == 0L )
		{
			i++; ps.setNull( i, Types.BIGINT );
		}
		else
		{
			i++; ps.setLong( i, change );
		}
		
		i++; ps.setTimestamp( i, r.getSyncTimestamp() );
		i++; ps.setTimestamp( i, r.getDesktopTimestamp() );
        
		String id = r.getId();
		if( id != null ) { i++; ps.setString( i, id ); }
	}
	
	private RecordQuery recordByIdQuery = null;
	
	/**
	 * Return the SyncRecord with the given ID.
	 * 
	 * @param id the record ID to search for.
	 * 
	 * @return the SyncRecord with the given ID
	 *         or null if no match is found.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public SyncRecord getRecordById( String id )
        throws SynchronizerStoreException
	{
		if( recordByIdQuery == null )
		{
			recordByIdQuery = new RecordQuery(
				template.getDataSource(),
				new StringBuilder()
					.append( "SELECT * FROM " ).append( getRecordTableName() ).append( "\n" )
					.append( "WHERE record_id = ?" )
					.toString(),
				new int[] { Types.INTEGER }
			);
		}
		
		// Here too, a null or non-numeric id throws NumberFormatException before the query runs.
		return( recordByIdQuery.findRecord( Integer.parseInt( id ) ) );
	}
	
	private RecordQuery recordByPcUID = null;
	
	/**
	 * Return the SyncRecord with the given desktop UID or 
	 * null if it doesn't exist.
	 * 
	 * @param uid the desktop UID to search for.
	 * 
	 * @return the SyncRecord with the given desktop UID
	 *         or null if no match is found.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public SyncRecord getRecordByDesktopUID( String partnerId, String uid )
        throws SynchronizerStoreException
	{
		if( recordByPcUID == null )
		{
			recordByPcUID = new RecordQuery(
				template.getDataSource(),
				new StringBuilder()
					.append( "SELECT * FROM " ).append( getRecordTableName() ).append( "\n" )
					.append( "WHERE partnership_id = ?\n" )
                    .append( "AND desktop_uid = ?" )
					.toString(),
                new int[] { Types.INTEGER, Types.VARCHAR }
			);
		}
		
		return( recordByPcUID.findRecord( Integer.parseInt( partnerId ), uid ) );
	}
	
	private RecordQuery recordByMobileUID = null;
	
	/**
	 * Return the SyncRecord with the given mobile UID or 
	 * null if it doesn't exist.
	 * 
	 * @param uid the mobile UID to search for.
	 * 
	 * @return the SyncRecord with the given mobile UID
	 *         or null if no match is found.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public SyncRecord getRecordByMobileUID( String partnerId, String uid )
        throws SynchronizerStoreException
	{
		if( recordByMobileUID == null )
		{
			recordByMobileUID = new RecordQuery(
					template.getDataSource(),
					new StringBuilder()
						.append( "SELECT * FROM " ).append( getRecordTableName() ).append( "\n" )
						.append( "WHERE partnership_id = ?\n" )
						.append( "AND mobile_uid = ?" )
						.toString(),
					new int[] { Types.INTEGER, Types.VARCHAR }
				);
		}
		
		return( recordByMobileUID.findRecord( Integer.parseInt( partnerId ), uid ) );
	}

	private SqlUpdate insertRecord = null;
	private SqlUpdate updateRecord = null;
	
	/**
	 * Save the entry to storage. If the ID is null a new one will be
	 * generated, otherwise the ID previously assigned is used.
	 * 
	 * @param r the Record entry.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public void saveRecord( SyncRecord r )
        throws SynchronizerStoreException
	{
		// The insert or update choice follows the same rule as savePartnership: a null id means
		// insert.
		if( r.getId() == null )
		{
			if( insertRecord == null )
			{
				insertRecord = new SqlUpdate(
					template.getDataSource(),
					new StringBuilder()
						.append( "INSERT INTO " ).append( getRecordTableName() )
						.append( "(partnership_id,desktop_uid,mobile_uid,desktop_change_counter," )
						.append( "mobile_change_counter,sync_timestamp,desktop_timestamp,mobile_timestamp)\n" )
						.append( "VALUES (?,?,?,?,?,?,?,?)" )
						.toString(),
        			new int[] {
        				Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
        				Types.BIGINT, Types.BIGINT, Types.TIMESTAMP,
        				Types.TIMESTAMP, Types.TIMESTAMP
                    }
				);
				insertRecord.setReturnGeneratedKeys(true);
				insertRecord.compile();
			}
			KeyHolder keyHolder = new GeneratedKeyHolder();
			// The order of the values must match the column list of the INSERT. The same order is
			// used by the UPDATE below.
			insertRecord.update(
					new Object[] {
						r.getPartnershipId(),
						r.getDesktopUID(),
						r.getMobileUID(),
						r.getDesktopChangeCounter(),
						r.getMobileChangeCounter(),
						r.getSyncTimestamp(),
						r.getDesktopTimestamp(),
						r.getMobileTimestamp(),
					},
					keyHolder
				);
			// The generated record_id is stored back on the record, so the next save updates the
			// same row.
			r.setId( keyHolder.getKey().toString() );
		}
		else
		{
			if( updateRecord == null )
			{
				updateRecord = new SqlUpdate(
					template.getDataSource(),
					new StringBuilder()
						.append( "UPDATE " ).append( getRecordTableName() ).append( "\n" )
						.append( "SET partnership_id = ?,\n" )
						.append( "    desktop_uid = ?,\n" )
						.append( "    mobile_uid = ?,\n" )
						.append( "    desktop_change_counter = ?,\n" )
						.append( "    mobile_change_counter = ?,\n" )
						.append( "    sync_timestamp = ?,\n" )
						.append( "    desktop_timestamp = ?,\n" )
						.append( "    mobile_timestamp = ?\n" )
						.append( "WHERE record_id = ?" )
						.toString(),
					new int[] {
						Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
						Types.BIGINT, Types.BIGINT, Types.TIMESTAMP,
						Types.TIMESTAMP, Types.TIMESTAMP, Types.INTEGER
					}
				);
				updateRecord.compile();
			}

			updateRecord.update(
					new Object[] {
						r.getPartnershipId(),
						r.getDesktopUID(),
						r.getMobileUID(),
						r.getDesktopChangeCounter(),
						r.getMobileChangeCounter(),
						r.getSyncTimestamp(),
						r.getDesktopTimestamp(),
						r.getMobileTimestamp(),
						new Integer( r.getId() )
					}
				);
		}
	}
	
	private RecordQuery allRecordQuery = null;
	
	/**
	 * Return a Collection of all records in storage for the
	 * partnership identified with the partnerId. If no records 
	 * are defined for the partnership an empty Collection is returned.
	 * 
	 * @return a Collection of all records in storage
	 *         for the partnership.
	 */
	@Override
	public Collection<SyncRecord> getAllRecords( String partnerId )
        throws SynchronizerStoreException
	{
		if( allRecordQuery == null )
		{
			allRecordQuery =
				new RecordQuery(
					template.getDataSource(),
					new StringBuilder()
						.append( "SELECT * FROM " ).append( getRecordTableName() ).append( "\n" )
						.append( "WHERE partnership_id = ?" )
						.toString(),
						new int[] { Types.INTEGER }
					);
		}
		
		// Returns an empty list when the partnership has no records.
		return( allRecordQuery.findRecords( Integer.parseInt( partnerId ) ) );
	}
	
	private SqlUpdate deleteRecord = null;
	
	/**
	 * Delete a record with the given ID.
	 * 
	 * @param id the ID of the record to delete.
	 * @throws SynchronizerStoreException 
	 */
	@Override
	public void deleteRecord( String id )
        throws SynchronizerStoreException
	{
		if( deleteRecord == null )
		{
			deleteRecord =
				new SqlUpdate( template.getDataSource(), 
					new StringBuilder()
						.append( "DELETE FROM " ).append( getRecordTableName() ).append( "\n" )
						.append( "WHERE record_id = ?" )
						.toString(),
						new int[] { Types.INTEGER }
					);
			deleteRecord.compile();
		}

		// An unknown id deletes nothing and raises no error.
		deleteRecord.update( Integer.parseInt( id ) );
	}
}
