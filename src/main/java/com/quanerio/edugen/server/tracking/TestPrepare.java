package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.IntArray;
import com.quanerio.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 *
 * Test практики
 *
 */
public class TestPrepare {

	public static final Integer ACTIVE_LINKS= 1;
	public static final Integer HISTORY= 2;
	public static final Integer RANDOM= 3;
	public static final Integer TYPE_QUIZS= 4;
	public static final Integer SIMPLE_TYPE= 5;
	public static final Integer COPY_TYPE= 6;
	
	/**
	 * Метки текущей задачи
	 */
	protected iTracking m_Tracking= null;
	protected KnContentCoupler m_ContentCoupler= null;
	protected KnQuizCoupler m_QuizCoupler= null;
	/**
	 * Текущее число вопросов теста
	 */
	protected int m_CurNum=0;
	/**
	 * Вектор объектов KnContentItem, по которым строится тест
	 */
	protected Vector m_CItem=null;
	/**
	 * Вектор номеров вопросов, соответствующих заданным KnContentItem
	 */
	protected Vector m_Quizs=null;
	/**
	 * Фильтры вопросов
	 * Ключами являются целочисленные объекты класса Integer
	 * Значения являются внутренними классами,
	 * реализующими iQuizFilter
	 */
	protected Hashtable m_Filters=null;
	protected Enumeration m_enum=null;

	/**
	 * Конструктор
	 *
	 */
	public TestPrepare(iTracking Helper) {
		m_Tracking= Helper;
		m_QuizCoupler= m_Tracking.getQuizCoupler();
		m_ContentCoupler= m_Tracking.getContentCoupler();
		m_CurNum=0;
		m_CItem= new Vector();
		m_Quizs= new Vector();
		m_Filters= new Hashtable();
		m_Filters.put(ACTIVE_LINKS, new ActiveQuizsFilter());
		m_Filters.put(HISTORY, new HistoryQuizsFilter());
		m_Filters.put(RANDOM, new RandomQuizsFilter());
		m_Filters.put(TYPE_QUIZS, new TypeQuizsFilter());
		m_Filters.put(SIMPLE_TYPE, new SimpleTypeQuizsFilter());
		m_Filters.put(COPY_TYPE, new CopyQuizsFilter());
	}

	/**
	 * Создание теста
	 */
	public Vector makeTest(Enumeration itemServed, Integer[] Filter, int numQuiz) {
		Vector quiz= null;
		Vector result= new Vector();
		Object obj= null;
		while (itemServed.hasMoreElements()) {
			obj= itemServed.nextElement();
			if ( obj instanceof KnContentItem ) {
				KnContentItem it= (KnContentItem)obj;
				quiz= handleItem(it, Filter, numQuiz);
				if (quiz != null && quiz.size() > 0) {
					// m_enum is a field, so concurrent use of one instance is not supported.
					m_enum= quiz.elements();
					for (; m_enum.hasMoreElements(); )
						result.addElement(m_enum.nextElement());
					m_enum= null;
					// Tracking is tuned with how many questions this item actually got, which may
					// be fewer than requested.
					if (quiz.size() > 0)
						m_Tracking.tuningItem(it, quiz.size());
				}
				obj= null;
				quiz= null;
			} else
				Log.println("PrepareTest:Invalid type item:"+obj.toString());
		}
		return result;
	}

	/**
	 * Обработка теста
	 * В случае успеха возврашает вектор номеров вопросов
	 * Параметры:
	 * <PRE>
	 * Последовательность применения фильтров вопросов(параметр Filter)
	 * производится в порядке следования фильтров в массиве Filter.
	 * Сначала будут применяться фильтры, заданные первыми
	 * Если после фильтра не осталось нужных вопросов или список вопросов опустел,
	 * то дальнейшая фильтрация не производится
	 * </PRE>
	 */
	public Vector handleItem(KnContentItem Item, Integer[] Filter, int numQuiz) {
		Vector res=null;
		if ( ! findCItem(Item) )
			return res;
		// A zero request falls back to the item's own required count; if that is also zero the
		// item yields nothing.
		if (numQuiz == 0)
			numQuiz= Item.getNeedNumQuizs();
		if (numQuiz == 0)
			return res;
		// Knowledge of the item's content is reset before candidates are gathered.
		m_ContentCoupler.resetKnow(Item.getContentID());
		Vector quiz= makeVQuizs();
		if (quiz.size() > 0)
			res= filtration(Filter, quiz, numQuiz);
		return res;
	}
	
	/**
	 * Рекурсивный обход дерева потомков Node для поиска вершин типа KnContentItem
	 * Вспомогательная функция, обходящая дерево в поисках пригодного материала.
	 * В случае выявления таковых, заносит их в вектор m_CItem
	 * Возвращает
	 * true	в случае наличия, хотя бы в одном подэлементе,  KnContentItem объекта
	 * false
	 */
	private boolean findCItemInChildren(TreeItem Node) {
		boolean b=false;
		TreeItem c=null;
		Enumeration nodes=null;
		if (Node.size() > 0) {
			nodes= Node.elements();
			for (; nodes.hasMoreElements(); ) {
				c= (TreeItem)nodes.nextElement();
				if ( c instanceof KnContentItem ) {
					// Only children that are KnContentItem are descended. A parent is itself added
					// only when none of its descendants qualified and it has cells, so the most
					// specific items are collected.
					if ( findCItemInChildren(c) )
						b=true;
				}
			}
		}
		if ( ! b ) {
			// The cast fails for a node that is not a KnContentItem; findCItem catches that and
			// empties m_CItem.
			if (((KnContentItem)Node).getNumCell() > 0) {
				b=true;
				m_CItem.addElement(Node);
			}
		}
		return b;
	}

	/**
	 * Обработка случая, когда на вход задается KnContentItem
	 * В противном случае поглощается исключение ClassCastException
	 */
	public boolean findCItem(KnContentItem Item) {
		// m_CItem is shared state that makeVQuizs later reads, so it is rebuilt on every call.
		m_CItem.removeAllElements();
		boolean b=false;
		try {
			b= findCItemInChildren(Item);
		}	catch ( ClassCastException e) {
			m_CItem.removeAllElements();
		}
		return b;
	}

	/**
	 * Число вопросов по элементам пользовательской связки заданий и тем
	 */
	public int getNumQuizs() {
		int numQuizs=0;
		for ( Enumeration it=m_CItem.elements(); it.hasMoreElements(); ) {
			KnContentItem object = (KnContentItem)it.nextElement();
			numQuizs+= object.getNumQuizsWithChildren();
		}
		return numQuizs;
	}
	
	/**
	 * Создание исходного вектора выбранных вопросов
	 */
	public Vector makeVQuizs() {
		// m_Quizs is reused and returned directly, so the vector handed back is overwritten by the
		// next call.
		m_Quizs.removeAllElements();
		for (Enumeration it=m_CItem.elements(); it.hasMoreElements(); ) {
			KnContentItem obj = (KnContentItem)it.nextElement();
			int i;
			KnCell cell;
			int index;
			IntArray q;
			for (i=0; i < obj.getNumCell(); i++) {
				index= obj.getCellIndex(i);
				// Cells rejected by the knowledge map return null and contribute no questions.
				cell= m_Tracking.getKnMap().checkCellForTest(obj, index);
				if (cell != null) {
					q= m_QuizCoupler.getQuizsLinkedWithCell(cell.getQIndexMin(), cell.getQIndexMax(), index);
					for (int j=0; j < q.getSize(); j++)
						m_Quizs.addElement(
							new QuizInfo(q.getElement(j), obj)
							);
				}
			}
		}
		return m_Quizs;
	}
	/**
	 * Сокращение списка выбранных вопросов согласно
	 * алгоритмам, заданным указанными фильтрами
	 */
	public Vector filtration(Integer[] Filter, Vector quiz, int numQuiz) {
		Vector res=null;
		if (quiz.size() == 0)
			return res;
		// Caps the request at the number of candidates, so filters never ask for more than exist.
		if (quiz.size() < numQuiz)
			numQuiz= quiz.size();
		res= new Vector();
		// Filters run in array order. Each returns how many questions are still needed and may
		// shrink quiz; the loop stops when nothing more is needed or nothing is left. A key with
		// no registered filter gives a NullPointerException.
		for (int i=0; i < Filter.length; i++) {
			numQuiz= ((iQuizFilter)m_Filters.get(Filter[i]))
					.run(quiz, res, numQuiz);
			if (numQuiz == 0 || quiz.size() == 0)
				break;
		}
		return res;
	}
	
	//****************************************
	//
	//		Реализация фильтров вопросов
	//
	//****************************************
	class QuizInfo {
		int numQuiz;
		KnContentItem item;

		QuizInfo(int num, KnContentItem it) {
			super();
			numQuiz= num;
			item= it;
		}
	}
	
	/**
	 * Копия списка вопросов(без фильтрации)
	 */
	static void copyQuizs(Vector input, Vector output, int num) {
		QuizInfo q;
		for (int i=0; i < num; i++) {
			q= (QuizInfo)input.elementAt(i);
			output.addElement(new Integer(q.numQuiz));
		}
	}

	/**
	 * Фильтр копирования вопросов (без фильтрации)
	 */
	class CopyQuizsFilter implements iQuizFilter {
		public int run(Vector quizs, Vector results,
									 int num) {
		    // Copies the first num questions in list order and returns 0 so no filter runs after
		    // it.
		    int sz=quizs.size();
			if (sz < num)
				num= sz;
			QuizInfo q;
			for (int i=0; i < num; i++) {
				q= (QuizInfo)quizs.elementAt(i);
				results.addElement(new Integer(q.numQuiz));
			}
			return 0;
		}
	}

	/**
	 * вопрос лежит в материале, что доступен по связке contentp <-> know
	 */
	class ActiveQuizsFilter implements iQuizFilter {
		public int run(Vector quizs, Vector results,
									 int num) {
			Vector active= new Vector();
			QuizInfo q;
			for (int i=0; i < quizs.size(); i++) {
				q= (QuizInfo)quizs.elementAt(i);
				if (m_ContentCoupler.getActiveLink(q.item.getContentID())) {
					active.addElement(q);
				}
			}
			if (active.size() == 0)
				return 0;
			// If every active question fits, all go to results and 0 stops further filtering;
			// otherwise quizs is narrowed to the active ones and num is passed on unchanged.
			if (active.size() > 0 && active.size() <= num) {
				// возвращаем вопросы
				copyQuizs(active, results, active.size());
				active=null;
				return 0;
			}
			// отфильтруем список
			quizs.removeAllElements();
			if (active != null)
				if (active.size() > 0)
					for (Enumeration it = active.elements();
									 it.hasMoreElements(); )
						quizs.addElement(it.nextElement());
			active=null;
			return num;
		}
	}

	/**
	 * История: те вопросы, что раньше задавались реже,
	 * имеют приоритет.
	 */
	class HistoryQuizsFilter implements iQuizFilter {
		public int run(Vector quizs, Vector results,
									 int num) {
			int mindex=-1;
			int mindex_result=10000;
			QuizInfo q;
			int k;
			for (int i=0, sizeOfQuiz= quizs.size(); i < sizeOfQuiz; i++) {
				q= (QuizInfo)quizs.elementAt(i);
				k= m_QuizCoupler.getQuizSelectNum(q.numQuiz);
				if (k > mindex)
					mindex= k;
				if (k < mindex_result)
					mindex_result= k;
			}
			Vector groups= new Vector();
			// One bucket per distinct select count between the minimum and maximum. Example:
			// counts 2, 2 and 5 give 4 buckets for 2, 3, 4 and 5, the middle two empty. The 10000
			// start assumes every count is below it.
			final int sizeOfArray= mindex - mindex_result + 1;
			for (int i=0; i < sizeOfArray; i++)
				groups.addElement(new IntArray());
			for (int i=0, sizeOfQuiz= quizs.size(); i < sizeOfQuiz; i++) {
				q= (QuizInfo)quizs.elementAt(i);
				k= m_QuizCoupler.getQuizSelectNum(q.numQuiz) - mindex_result;
				// добавить индекс i
				((IntArray)groups.elementAt(k)).addElement(i);
			}
			IntArray group=null;
			// Buckets are walked from least selected upward. A smaller bucket is copied whole and
			// num drops by its size; the first bucket that equals num finishes the job, and one
			// that exceeds it becomes the new quizs list and num is returned for later filters.
			for (int i=0; i < sizeOfArray; i++) {
				group= (IntArray)groups.elementAt(i);
				if (group.getSize() >= num) {
					if (group.getSize() == num) {
						for (int m=0, sizeOfGroup= group.getSize(); m < sizeOfGroup ; m++) {
							q= (QuizInfo)quizs.elementAt(group.getElement(m));
							results.addElement(new Integer(q.numQuiz));
						}
						quizs.removeAllElements();
						num=0;
						break;
					}
					// в выборке уже с избытком
					Vector restultTmp= new Vector();
					for (int m=0, sizeOfGroup=group.getSize(); m < sizeOfGroup ; m++) {
						restultTmp.addElement(quizs.elementAt(group.getElement(m)));
					}
					quizs.removeAllElements();
					if (restultTmp != null)
						if (restultTmp.size() > 0)
							for (Enumeration it = restultTmp.elements();
											 it.hasMoreElements(); )
								quizs.addElement(it.nextElement());
					restultTmp=null;
					break;
				}
				// group.getSize() < num
				// группа не дает все необходимые вопросы, но их скопируем
				for (int m=0, sizeOfGroup=group.getSize(); m < sizeOfGroup ; m++) {
					q= (QuizInfo)quizs.elementAt(group.getElement(m));
					results.addElement(new Integer(q.numQuiz));
				}
				num-=group.getSize();
				group=null;
			}
			return num;
		}
	}

	/**
	 * Выбор случайного набора вопросов
	 */
	class RandomQuizsFilter implements iQuizFilter {
		public int run(Vector quizs, Vector results,
									 int num) {
			Random r= new Random();
			int c=0;
			int index=0;
			int sz=quizs.size();
			if (sz < num)
				num= sz;
			int[] out= new int[num];
			QuizInfo q;
			for (int i=0; i < num; i++) {
				// The factor is sz-1, so c ranges over 0..sz-1 and the top index is picked far
				// less often; with sz=1 c is always 0. freeIndex then steps past already chosen
				// slots.
				c=(int)((r.nextFloat())*(sz-1)+0.1F);
				index=freeIndex(out, i, c, sz);
				out[i]= index;
				q= (QuizInfo)quizs.elementAt(index);
				results.addElement(new Integer(q.numQuiz));
			}
			return 0;
		}

		/**
		 * Функция определения свободного места в массиве out
		 */
		private int freeIndex(int[] out, int num, int index, int sz) {
			for (int i=0; i < num; i++)
				if (out[i] == index) {
					if ((++index) >= sz)
						index=0;
					return freeIndex(out, num, index, sz);
				}
			return index;
		}

	}


	/**
	 * Выбор множества вопросов разных типов
	 * Если вопросы содержат совпадающие типы, то из одной группы
	 * (с одинаковыми типами) берется только один вопрос
	 */
	class TypeQuizsFilter implements iQuizFilter {
		public int run(Vector quizs, Vector results,
									 int num) {
			Hashtable grouped=new Hashtable(11);
			Vector out= new Vector();
			Vector tmp=null;
			QuizInfo q=null;
			KnQuizData quiz=null;
			Integer type=null;
			int sizeOfList;
			for (int i=0; i < quizs.size(); i++) {
				q= (QuizInfo)quizs.elementAt(i);
				quiz= m_QuizCoupler.getQuizData(q.numQuiz);
				type= new Integer(quiz.getQuizType());
				tmp= (Vector)grouped.get(type);
				if (tmp != null) {
					// запись со списком для данного типа существует
					tmp.addElement(new Integer(i));
				} else {
					tmp=new Vector();
					tmp.addElement(new Integer(i));
					grouped.put(type, tmp);
				}
			}
			// More types than wanted: only the first question of each type goes on to later
			// filters, and nothing is added to results here.
			if (grouped.size() > num) {
				// набираем из разных групп вопросы
				tmp=null;
				for (Enumeration ge=grouped.elements();
								 ge.hasMoreElements();) {
					tmp= (Vector)ge.nextElement();
					out.addElement(quizs.elementAt(
								((Integer)tmp.elementAt(0)).intValue()));
				}
				tmp=null;
			} else {
				// равномерно распределяем вопросы
				sizeOfList= grouped.size();
				// Round robin across types: each pass takes the head of every non-empty group
				// while the count of non-empty groups still fits in num. Example: groups of 3 and
				// 1 with num 4 give 2 on the first pass, then 1, leaving num 1.
				while ( num > 0 && sizeOfList > 0 && sizeOfList <= num) {
				tmp=null;
					for (Enumeration ge=grouped.elements();
									 ge.hasMoreElements();) {
						tmp= (Vector)ge.nextElement();
						if (tmp.isEmpty())
							continue;
						q=(QuizInfo)quizs.elementAt(((Integer)tmp.firstElement()).intValue());
						results.addElement(new Integer(q.numQuiz));
						--num;
						tmp.removeElementAt(0);
						if (tmp.isEmpty())
							--sizeOfList;
					}
				}
				// Remaining groups are too many to give one each, so their heads are handed to the
				// next filter instead.
				if (num > 0) {
				tmp=null;
					// в последнее распределение
					for (Enumeration ge=grouped.elements();
									 ge.hasMoreElements();) {
						tmp= (Vector)ge.nextElement();
						if (tmp.isEmpty())
							continue;
						out.addElement(quizs.elementAt(((Integer)tmp.firstElement()).intValue()));
					}
				}
			}
			tmp=null;
			q=null;
			quiz=null;
			type=null;
			// quizs is replaced in place; later filters and the loop in filtration read this
			// shrunken list.
			quizs.removeAllElements();
			if (out != null)
				if (out.size() > 0)
					for (Enumeration it = out.elements();
									 it.hasMoreElements(); )
						quizs.addElement(it.nextElement());
			out=null;
			grouped=null;
			return num;
		}
	}

	/**
	 * только simple type
	 * Проверка на соответствие simple type
	 */
	class SimpleTypeQuizsFilter implements iQuizFilter {
		private boolean permiss(int t) {
			// Only these type ranges take part; questions of other types are dropped before
			// grouping.
			if ((t >= 1 && t <= 20) ||
				(t >= 25 && t <= 30) ||
				(t >= 41 && t <= 50))
				return true;
			return false;
		}
		public int run(Vector quizs, Vector results,
									 int num) {
			Hashtable grouped=new Hashtable(11);
			Vector out= new Vector();
			Vector tmp=null;
			QuizInfo q=null;
			KnQuizData quiz=null;
			Integer type=null;
			int sizeOfList;
			for (int i=0; i < quizs.size(); i++) {
				q= (QuizInfo)quizs.elementAt(i);
				quiz= m_QuizCoupler.getQuizData(q.numQuiz);
				if ( ! permiss(quiz.getQuizType()) )
					continue;
				type= new Integer(quiz.getQuizType());
				tmp= (Vector)grouped.get(type);
				if (tmp != null) {
					// запись со списком для данного типа существует
					tmp.addElement(new Integer(i));
				} else {
					tmp=new Vector();
					tmp.addElement(new Integer(i));
					grouped.put(type, tmp);
				}
			}
			// Same selection as TypeQuizsFilter, applied only to the permitted types.
			if (grouped.size() > num) {
				// набираем из разных групп вопросы
				tmp=null;
				for (Enumeration ge=grouped.elements();
									ge.hasMoreElements();) {
					tmp= (Vector)ge.nextElement();
					out.addElement(quizs.elementAt(
											((Integer)tmp.elementAt(0)).intValue()));
				}
				tmp=null;
			} else {
				// равномерно распределяем вопросы
				sizeOfList= grouped.size();
				while ( num > 0 && sizeOfList > 0 && sizeOfList <= num) {
				tmp=null;
					for (Enumeration ge=grouped.elements();
									ge.hasMoreElements();) {
						tmp= (Vector)ge.nextElement();
						if (tmp.isEmpty())
							continue;
						q=(QuizInfo)quizs.elementAt(((Integer)tmp.firstElement()).intValue());
						results.addElement(new Integer(q.numQuiz));
						--num;
						tmp.removeElementAt(0);
						if (tmp.isEmpty())
							--sizeOfList;
					}
				}
				if (num > 0) {
				tmp=null;
					// в последнее распределение
					for (Enumeration ge=grouped.elements();
									ge.hasMoreElements();) {
						tmp= (Vector)ge.nextElement();
						if (tmp.isEmpty())
							continue;
						out.addElement(quizs.elementAt(((Integer)tmp.firstElement()).intValue()));
					}
				}
			}
			tmp=null;
			q=null;
			quiz=null;
			type=null;
			quizs.removeAllElements();
			if (out != null)
				if (out.size() > 0)
					for (Enumeration it = out.elements();
									it.hasMoreElements(); )
						quizs.addElement(it.nextElement());
			out=null;
			grouped=null;
			return num;
		}
	}

	
	
}
