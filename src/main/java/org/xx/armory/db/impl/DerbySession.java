/*
 * Derby session that binds statement parameters, handling cursor-typed parameters itself and
 * passing every other type to AbstractSession. A parameter whose type maps to Types.REF_CURSOR is
 * registered as an out parameter on a callable statement. On any other statement only a warning is
 * logged and nothing is bound at that index.
 */
package org.xx.armory.db.impl;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Parameter;
import org.xx.armory.db.ParameterType;
import org.xx.armory.db.Transaction;

final class DerbySession extends AbstractSession {
  private final Logger logger = LoggerFactory.getLogger(DerbySession.class);

  public DerbySession(Transaction transaction) {
    super(transaction);
  }

  @Override
  protected final void addParameter(PreparedStatement statement, int index, Parameter parameter) throws SQLException {
    Validators.notNull(statement, "stmt");
    Validators.greaterThanOrEqual(index, "index", 1);
    Validators.notNull(parameter, "parameter");

    final ParameterType pType = parameter.getParameterType();
    final int sqlType = toSqlType(pType);
    // Only the REF_CURSOR mapping from toSqlType is intercepted. A failed registration is rethrown
    // unchecked as a DbException.
    if (sqlType == Types.REF_CURSOR) {
      if (statement instanceof CallableStatement) {
        try {
          ( (CallableStatement)statement ).registerOutParameter(index, Types.REF_CURSOR);
        }
        catch (SQLException ex) {
          throw new DbException(ex);
        }
      } else {
        logger.warn("statement does not support out parameter[{}]", index);
      }
    } else {
      super.addParameter(statement, index, parameter);
    }
  }
}
